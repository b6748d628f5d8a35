/*
 * Tests the fuzzy path-resolve model in two ways: the default model scores path pairs end to end,
 * and a recording ClassifierModel captures the features the model computes for each pair. The
 * first test checks only the order of the scores and that they sum to one. The second checks exact
 * feature values on small, hand-traced inputs.
 */
package fleet.ml.api

import com.jetbrains.ml.building.blocks.model.classical.ClassifierModel
import com.jetbrains.ml.building.blocks.model.classical.Prediction
import com.jetbrains.ml.features.api.MLUnit
import com.jetbrains.ml.features.api.feature.Feature
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FuzzyResolveModelTest {
  @Test
  fun `scores a path against itself or a near sibling above a far path`() = runBlocking {
    val model = FuzzyResolveModel.default()
    val same = model.predict("src/a/Main.kt", "src/a/Main.kt", "/")
    val near = model.predict("src/a/Main.kt", "src/b/Main.kt", "/")
    val far = model.predict("src/a/Main.kt", "lib/x/y/z/Other.java", "/")
    // Only the order of the match probabilities at index 1 is asserted, not their exact values.
    assertTrue(same[1] > far[1] && near[1] > far[1])
    // The two class probabilities must add up to 1 within 1e-9.
    assertEquals(1.0, far.sum(), 1e-9)
  }

  @Test
  fun `hands the classifier the tree, Hamming and edit distances`() {
    val unit = MLUnit<Unit>("resolve_item")
    val handed = mutableListOf<Map<String, Any?>>()
    // The recorder stores each call's feature values by declaration name and returns fixed
    // probabilities. getValue throws unless the features are keyed by this very unit object.
    val recorder = object : ClassifierModel {
      override fun predict(features: Map<MLUnit<*>, List<Feature<*>>>, additionalFeatures: Map<MLUnit<*>, List<Feature<*>>>): Prediction {
        handed += features.getValue(unit).associate { it.declaration.name to it.value }
        return Prediction(listOf(0.0, 1.0))
      }
    }
    val model = FuzzyResolveModel(unit, recorder)
    model.predict("a/b/c", "a/d", "/")
    model.predict("abc", "abxd", "/")
    model.predict("ab", "abc", "/")
    model.predict("", "", "/")
    // The value 3 equals the two steps from the shared "a" down to "c" plus the one step down to
    // "d".
    assertEquals(3f, handed[0]["tree_distance"])
    // With "abc" against "abxd", positions 3 and 4 differ out of the longer length 4, which gives
    // 2/4 = 0.5.
    assertEquals(0.5f, handed[1]["hamming_distance_filepath"])
    // The value 0.2 fits one insertion over the 5 characters of both paths together.
    assertEquals(0.2f, handed[2]["edit_distance_filepath"])
    // Two empty paths yield 1, not 0.
    assertEquals(1f, handed[3]["edit_distance_filepath"])
  }
}
