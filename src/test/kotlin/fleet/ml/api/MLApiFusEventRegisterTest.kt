/*
 * Tests the register that turns ML-API event fields into the host's usage-statistics scheme and
 * logs event pairs through it. It reads the group's registered and logged records to check each
 * result. Registration gives each field a scheme entry: a rule id, a nested map, or null. Logging
 * converts values, for example int lists to long lists and classes to their names. A kind with no
 * conversion fails at registration, and a value of the wrong type fails at logging.
 */
package fleet.ml.api

import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.ml.features.api.logs.BooleanEventField
import com.jetbrains.ml.features.api.logs.ClassEventField
import com.jetbrains.ml.features.api.logs.DoubleEventField
import com.jetbrains.ml.features.api.logs.EnumEventField
import com.jetbrains.ml.features.api.logs.EventPair
import com.jetbrains.ml.features.api.logs.FloatEventField
import com.jetbrains.ml.features.api.logs.FloatListEventField
import com.jetbrains.ml.features.api.logs.IntEventField
import com.jetbrains.ml.features.api.logs.IntListEventField
import com.jetbrains.ml.features.api.logs.LongEventField
import com.jetbrains.ml.features.api.logs.LongListEventField
import com.jetbrains.ml.features.api.logs.ObjectDescription
import com.jetbrains.ml.features.api.logs.ObjectEventData
import com.jetbrains.ml.features.api.logs.ObjectEventField
import com.jetbrains.ml.features.api.logs.ObjectListEventField
import com.jetbrains.ml.features.api.logs.SensitiveEventField
import com.jetbrains.ml.features.api.logs.StringEventField
import fleet.api.workspace.document.LanguageId
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class MLApiFusEventRegisterTest {
  /**
   * A one-constant enum supplies the enum value, which is logged as the constant itself.
   */
  private enum class Kind { A }

  @Test
  fun `registers an event and logs each kind of value converted`() = runBlocking {
    val group = EventLogGroup("test", 1)
    val nested = IntEventField("n")
    // The list holds one field of each convertible kind. FloatListEventField and
    // SensitiveEventField are left out because registering them throws, as the second test shows.
    val fields = listOf(
      BooleanEventField("b"), ClassEventField("c"), DoubleEventField("d"), EnumEventField("e"), FloatEventField("f"),
      IntEventField("i"), IntListEventField("il"), LongEventField("l"), LongListEventField("ll"),
      ObjectEventField("o", ObjectDescription(listOf(nested))), ObjectListEventField("ol", ObjectDescription(listOf(nested))),
      LanguageEventField("lang") { null }, StringEventField("s"),
    )
    val item = ObjectEventData(listOf(EventPair(nested, 7)))
    // Values pair with fields by position in the zip below. Reordering either list breaks the
    // pairing.
    val values = listOf(true, String::class.java, 1.5, Kind.A, 2.5f, 3, listOf(4, 5), 6L, listOf(7L), item, listOf(item), LanguageId("kotlin"), "text")

    MLApiFusEventRegister(group).registerEvent("ev", fields).log(fields.zip(values) { field, value -> EventPair(field, value) })

    // Class, language and string fields carry their rule ids. Object and object-list fields carry
    // a map of their nested fields. Every other kind maps to null.
    assertEquals(
      mapOf(
        "b" to null, "c" to "{util#class_name}", "d" to null, "e" to null, "f" to null, "i" to null, "il" to null, "l" to null,
        "ll" to null, "o" to mapOf("n" to null), "ol" to mapOf("n" to null), "lang" to "{util#lang}", "s" to "llm_accept_all",
      ),
      group.registered["ev"],
    )
    // Int lists widen to long lists, a class becomes its Java name, and a LanguageId becomes its
    // name. An object becomes a name-to-value map, and an object list becomes a list of such maps.
    // All other values pass through unchanged.
    val logged = mapOf(
      "b" to true, "c" to "java.lang.String", "d" to 1.5, "e" to Kind.A, "f" to 2.5f, "i" to 3, "il" to listOf(4L, 5L), "l" to 6L,
      "ll" to listOf(7L), "o" to mapOf("n" to 7), "ol" to listOf(mapOf("n" to 7)), "lang" to "kotlin", "s" to "text",
    )
    assertEquals(listOf("ev" to logged), group.logged)
  }

  @Test
  fun `a kind without a branch fails at registration, at the top and nested in an object`() {
    val register = MLApiFusEventRegister(EventLogGroup("test", 1))
    // The check also reaches fields nested in an object description, and it fails at registration
    // rather than at logging.
    assertThrows<IllegalArgumentException> { register.registerEvent("top", listOf(FloatListEventField("fl"))) }
    val nested = ObjectEventField("o", ObjectDescription(listOf(SensitiveEventField("secret"))))
    assertThrows<IllegalArgumentException> { register.registerEvent("nested", listOf(nested)) }
  }

  @Test
  fun `log leaves out pairs of unregistered fields and throws on a value of another kind`() = runBlocking {
    val group = EventLogGroup("test", 1)
    val registered = ClassEventField("c")
    val logger = MLApiFusEventRegister(group).registerEvent("ev", listOf(registered))

    // The pair for a field that was never registered is dropped without error. Int::class.java is
    // the primitive int class, whose Java name is "int".
    logger.log(listOf(EventPair(registered, Int::class.java), EventPair(IntEventField("unregistered"), 1)))
    assertEquals(listOf("ev" to mapOf("c" to "int")), group.logged)

    // A String given where a Class is expected throws ClassCastException while the value is
    // converted.
    assertThrows<ClassCastException> { runBlocking { logger.log(listOf(EventPair(registered, "not a class"))) } }
    // The block ends on Unit, so runBlocking and the test method return Unit rather than the
    // caught exception.
    Unit
  }
}
