// Stand-in for the ML model library's CatBoost distribution: where a model file is read from and
// how its features are named.
package com.jetbrains.ml.building.blocks.model.catboost

import com.jetbrains.ml.building.blocks.model.FeatureNameSerialization

class DistributionFormat(val featureNameSerialization: FeatureNameSerialization)

object ModelDistributionReaders {
  /** Reads the model file stored under the model's id beside the owner class in its resources. */
  class FromJavaResources(private val ownerClass: Class<*>, private val modelId: String) {
    fun read(): String =
      requireNotNull(ownerClass.getResource("$modelId/model.json")) { "No model $modelId beside ${ownerClass.name}" }.readText()
  }
}
