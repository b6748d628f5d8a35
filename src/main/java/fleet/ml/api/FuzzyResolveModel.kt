/*
 * Scores how alike two file paths are by turning them into three distance features and passing
 * them to a classifier read from Java resources. The features are a path-segment tree distance, a
 * length-normalized Hamming distance and a length-normalized Levenshtein distance. The public
 * predict computes the three distances and returns the model's class probabilities. The MLUnit
 * given to the constructor must be the same one the model was loaded with, which is why default()
 * builds both together.
 */
package fleet.ml.api

import com.jetbrains.ml.building.blocks.model.FeatureNameSerialization
import com.jetbrains.ml.building.blocks.model.catboost.DistributionFormat
import com.jetbrains.ml.building.blocks.model.catboost.ModelDistributionReaders
import com.jetbrains.ml.building.blocks.model.classical.ClassifierModel
import com.jetbrains.ml.building.blocks.model.classical.MLModelLoaders
import com.jetbrains.ml.features.api.MLUnit
import com.jetbrains.ml.features.api.feature.FeatureDeclaration
import com.jetbrains.ml.models.FuzzyResolveModelHolder

class FuzzyResolveModel(val MLUnitMock: MLUnit<Unit>, val model: ClassifierModel) {

  companion object {
    private val TREE_DISTANCE = FeatureDeclaration.float("tree_distance")
    private val HAMMING_DISTANCE = FeatureDeclaration.float("hamming_distance_filepath")
    private val EDIT_DISTANCE = FeatureDeclaration.float("edit_distance_filepath")

    private val featureDeclarations: List<FeatureDeclaration<Float>> = listOf(TREE_DISTANCE, HAMMING_DISTANCE, EDIT_DISTANCE)

    /**
     * Each call reads and loads the model again, so callers should keep the returned instance
     * rather than call this per prediction.
     */
    suspend fun default(): FuzzyResolveModel {
      val (mlUnit, model) = loadMLUnitToModel()
      return FuzzyResolveModel(mlUnit, model)
    }

    private suspend fun loadMLUnitToModel(): Pair<MLUnit<Unit>, ClassifierModel> {
      val mlUnit = MLUnit<Unit>("resolve_item")
      val modelLoader = MLModelLoaders.Classifier(
        ModelDistributionReaders.FromJavaResources(FuzzyResolveModelHolder::class.java, FuzzyResolveModelHolder.MODEL_ID),
        DistributionFormat(FeatureNameSerialization.OfOneMLUnit(mlUnit.name))
      )
      // The declarations are bound to this particular MLUnit object, and that object is returned
      // so predict can key its feature values by it.
      val model = modelLoader.loadModel(mapOf(mlUnit to featureDeclarations))
      return Pair(mlUnit, model)
    }

    /**
     * Counts the segments on both sides that lie past the shared leading run. For "a/b/c" against
     * "a/d" with "/", the shared prefix is 1, so the result is 2 + 1 = 3, and identical paths give
     * 0.
     */
    private fun calculateTreeDistance(filepath1: String, filepath2: String, separator: String): Int {
      val segments1 = filepath1.split(separator)
      val segments2 = filepath2.split(separator)

      var commonPrefixLength = 0
      // Zipping the two index ranges stops at the shorter list, so neither list is indexed past
      // its end.
      for (index in segments1.indices.zip(segments2.indices)) {
        if (segments1[index.first] != segments2[index.second]) break
        commonPrefixLength++
      }

      val segmentsToEdit1 = segments1.size - commonPrefixLength
      val segmentsToEdit2 = segments2.size - commonPrefixLength

      return segmentsToEdit1 + segmentsToEdit2
    }

    private fun calculateHammingDistance(path1: String, path2: String): Float {
      val maxLength = maxOf(path1.length, path2.length)
      if (maxLength == 0) return 1f

      // Padding the shorter path with NUL characters makes each extra character count as a
      // mismatch. For "ab" against "abcd", that is 2 mismatches over 4, or 0.5.
      val mismatches = path1.padEnd(maxLength, '\u0000').zip(path2.padEnd(maxLength, '\u0000'))

      val distance = mismatches.count { (i, j) -> i != j }
      return distance / maxLength.toFloat()
    }

    /**
     * Computes edit distance with two rolling rows, plus a third row when adjacent swaps are
     * allowed. The result is capped at maxDistance, and predict uses the defaults.
     */
    private fun levenshteinDistance(
      first: String,
      second: String,
      maxDistance: Int = Int.MAX_VALUE,
      withTranspositions: Boolean = false
    ): Int {
      if (first == second) return 0
      if (first.isEmpty()) return second.length
      if (second.isEmpty()) return first.length

      var vPrev = initPrevVector(second.length + 1)
      var vCur = IntArray(second.length + 1)
      var vPrevPrev = if (withTranspositions) initPrevVector(second.length + 1) else vPrev
      for (i in first.indices) {
        var rowMinValue = i + 1
        vCur[0] = i + 1
        for (j in second.indices) {
          val valueTemp = if (first[i] == second[j]) 0 else 1
          // The cheapest of insertion, deletion, or substitution (or a match at no cost) from the
          // neighbouring cells.
          var value = minOf(vCur[j] + 1, minOf(vPrev[j + 1] + 1, vPrev[j] + valueTemp))
          if (withTranspositions) {
            if (i > 0 && j > 0 && first[i] == second[j - 1] && first[i - 1] == second[j]) {
              value = minOf(value, vPrevPrev[j - 1] + valueTemp)
            }
          }

          vCur[j + 1] = value
          rowMinValue = minOf(rowMinValue, value)
        }
        // every further row can only grow, so stop once the limit is reached
        if (rowMinValue >= maxDistance) {
          return maxDistance
        }

        // Rotates the buffers so that vPrev holds the row just filled. Without transpositions,
        // vPrevPrev stays an alias of the first row and is never read.
        val vTemp: IntArray
        if (withTranspositions) {
          vTemp = vPrevPrev
          vPrevPrev = vPrev
        } else {
          vTemp = vPrev
        }
        vPrev = vCur
        vCur = vTemp
      }

      // After the last rotation, vPrev is the final row, and its last cell is the distance between
      // the full strings.
      return vPrev[second.length]
    }

    private fun initPrevVector(size: Int) = IntArray(size) { it }
  }

  /**
   * The features are keyed by the same unit the model was loaded with, and the returned list is
   * the model's probability per class.
   */
  private fun predict(treeDistance: Float, hammingDistance: Float, editDistance: Float): List<Double> {
    return model.predict(
      mapOf(
        MLUnitMock to listOf(
          EDIT_DISTANCE.with(editDistance),
          TREE_DISTANCE.with(treeDistance),
          HAMMING_DISTANCE.with(hammingDistance),
        )
      ), emptyMap()
    ).probas
  }

  fun predict(file1: String, file2: String, separator: String): List<Double> {
    val treeDistance = calculateTreeDistance(file1, file2, separator)
    val hammingDistance = calculateHammingDistance(file1, file2)
    val levensteinDistance = levenshteinDistance(file1, file2)
    // Dividing by the sum of lengths keeps the value in 0..1. For "ab" against "abc", the result
    // is 1 / 5 = 0.2. Like the Hamming distance, two empty paths score as fully different.
    val totalLength = file1.length + file2.length
    val editDistance = if (totalLength == 0) 1f else levensteinDistance.toFloat() / totalLength
    return predict(treeDistance.toFloat(), hammingDistance, editDistance)
  }
}
