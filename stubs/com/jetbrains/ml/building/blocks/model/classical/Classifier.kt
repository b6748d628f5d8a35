// Stand-in for the ML model library's classifier loader: it reads a model in CatBoost's JSON model
// format and evaluates its oblivious trees.
package com.jetbrains.ml.building.blocks.model.classical

import com.jetbrains.ml.building.blocks.model.catboost.DistributionFormat
import com.jetbrains.ml.building.blocks.model.catboost.ModelDistributionReaders
import com.jetbrains.ml.features.api.MLUnit
import com.jetbrains.ml.features.api.feature.Feature
import com.jetbrains.ml.features.api.feature.FeatureDeclaration
import org.json.JSONObject
import kotlin.math.exp

interface ClassifierModel {
  fun predict(features: Map<MLUnit<*>, List<Feature<*>>>, additionalFeatures: Map<MLUnit<*>, List<Feature<*>>>): Prediction
}

class Prediction(val probas: List<Double>)

object MLModelLoaders {
  class Classifier(private val reader: ModelDistributionReaders.FromJavaResources, private val format: DistributionFormat) {
    fun loadModel(declarationsByUnit: Map<MLUnit<*>, List<FeatureDeclaration<*>>>): ClassifierModel {
      val json = JSONObject(reader.read())
      // Only float features are read, and every split is taken as a float-feature split, while
      // CatBoost's JSON model format can also hold categorical features and other split types.
      val slots = json.getJSONObject("features_info").getJSONArray("float_features").map { feature ->
        val storedName = (feature as JSONObject).getString("feature_id")
        val (unitName, featureName) = format.featureNameSerialization.parse(storedName)
        val unit = declarationsByUnit.keys.find { it.name == unitName }
        val declaration = declarationsByUnit[unit]?.find { it.name == featureName }
          ?: throw IllegalArgumentException("No declaration for the model's feature $storedName")
        unit!! to declaration
      }
      val trees = json.getJSONArray("oblivious_trees").map { tree ->
        tree as JSONObject
        val splits = tree.getJSONArray("splits").map { (it as JSONObject).getInt("float_feature_index") to it.getDouble("border") }
        // Leaf values are indexed as one value per leaf, which fits a one-dimensional model, while
        // CatBoost's JSON format stores several values per leaf for multiclass models.
        splits to tree.getJSONArray("leaf_values").map { (it as Number).toDouble() }
      }
      val scaleAndBias = json.getJSONArray("scale_and_bias")
      return CatBoostClassifier(slots, trees, scaleAndBias.getDouble(0), scaleAndBias.getJSONArray(1).getDouble(0))
    }
  }
}

private class CatBoostClassifier(
  private val slots: List<Pair<MLUnit<*>, FeatureDeclaration<*>>>,
  private val trees: List<Pair<List<Pair<Int, Double>>, List<Double>>>,
  private val scale: Double,
  private val bias: Double,
) : ClassifierModel {
  override fun predict(features: Map<MLUnit<*>, List<Feature<*>>>, additionalFeatures: Map<MLUnit<*>, List<Feature<*>>>): Prediction {
    val values = DoubleArray(slots.size)
    for ((unit, unitFeatures) in features.entries + additionalFeatures.entries) {
      for (feature in unitFeatures) {
        val slot = slots.indexOfFirst { (slotUnit, declaration) -> slotUnit === unit && declaration === feature.declaration }
        if (slot >= 0) values[slot] = (feature.value as Number).toDouble()
      }
    }
    // The i-th split of a tree sets bit i of its leaf index when the value is above the border.
    val sum = trees.sumOf { (splits, leafValues) ->
      leafValues[splits.withIndex().sumOf { (i, split) -> if (values[split.first] > split.second) 1 shl i else 0 }]
    }
    val p = 1 / (1 + exp(-(scale * sum + bias)))
    return Prediction(listOf(1 - p, p))
  }
}
