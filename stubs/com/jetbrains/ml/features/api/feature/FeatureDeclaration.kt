// Stand-in for the ML features library's feature declarations and the values bound to them.
package com.jetbrains.ml.features.api.feature

class FeatureDeclaration<T>(val name: String) {
  fun with(value: T) = Feature(this, value)

  companion object {
    fun float(name: String) = FeatureDeclaration<Float>(name)
  }
}

class Feature<T>(val declaration: FeatureDeclaration<T>, val value: T)
