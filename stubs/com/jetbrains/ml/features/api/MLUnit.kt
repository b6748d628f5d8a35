// Stand-in for the ML features library's unit: a named key that feature values are grouped by.
package com.jetbrains.ml.features.api

/** A key compared by identity, not by name. */
class MLUnit<T>(val name: String)
