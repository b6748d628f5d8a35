// Stand-in for the packaged fuzzy-resolve model's holder. Its model file, fuzzy_resolve/model.json
// beside it, is a small hand-made one, not the trained model.
package com.jetbrains.ml.models

object FuzzyResolveModelHolder {
  const val MODEL_ID = "fuzzy_resolve"
}
