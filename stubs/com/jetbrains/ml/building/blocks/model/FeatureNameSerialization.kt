// Stand-in for the ML model library's naming of features in a stored model.
package com.jetbrains.ml.building.blocks.model

sealed interface FeatureNameSerialization {
  /** Splits a stored feature name into its unit's name and its feature's name. */
  fun parse(storedName: String): Pair<String, String>

  /** Every stored name is "unitName/featureName", all of the one unit. */
  class OfOneMLUnit(private val unitName: String) : FeatureNameSerialization {
    override fun parse(storedName: String) = unitName to storedName.removePrefix("$unitName/")
  }
}
