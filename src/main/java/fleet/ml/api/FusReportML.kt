/*
 * Bridges ML feature logging fields and values to the FUS reporting schema. toEventField turns
 * each ML field declaration into a schema field, and recurses through createObjectEvent for object
 * and object-list fields. toFleetValue converts a logged field/value pair into the plain value
 * reported for that field. The two must agree per field type: int-list fields are declared as long
 * lists, so their values are widened to Long, and class and language values are reported by name
 * as strings.
 */
package fleet.ml.api

import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.FieldListDescription
import com.jetbrains.ml.features.api.logs.BooleanEventField
import com.jetbrains.ml.features.api.logs.ClassEventField
import com.jetbrains.ml.features.api.logs.CustomRuleEventField
import com.jetbrains.ml.features.api.logs.DoubleEventField
import com.jetbrains.ml.features.api.logs.EnumEventField
import com.jetbrains.ml.features.api.logs.EventPair
import com.jetbrains.ml.features.api.logs.FloatEventField
import com.jetbrains.ml.features.api.logs.FloatListEventField
import com.jetbrains.ml.features.api.logs.IntEventField
import com.jetbrains.ml.features.api.logs.IntListEventField
import com.jetbrains.ml.features.api.logs.LongEventField
import com.jetbrains.ml.features.api.logs.LongListEventField
import com.jetbrains.ml.features.api.logs.ObjectEventData
import com.jetbrains.ml.features.api.logs.ObjectEventField
import com.jetbrains.ml.features.api.logs.ObjectListEventField
import com.jetbrains.ml.features.api.logs.SensitiveEventField
import com.jetbrains.ml.features.api.logs.StringEventField

import fleet.api.workspace.document.LanguageId

/**
 * Picks the schema field by the ML field's runtime type and keeps its name. Class, language and
 * string fields all become strings validated by a custom rule, each with its own rule id.
 */
internal fun com.jetbrains.ml.features.api.logs.EventField<*>.toEventField(): com.jetbrains.fus.reporting.schema.EventField<*> {
    return when (this) {
        is BooleanEventField -> EventFields.Boolean(name, lazyDescription())
        is ClassEventField -> EventFields.StringValidatedByCustomRule(name, "{util#class_name}", lazyDescription())
        is DoubleEventField -> EventFields.Double(name, lazyDescription())
        is EnumEventField -> EventFields.Enum<Enum<*>>(name, lazyDescription())
        is FloatEventField -> EventFields.Float(name, lazyDescription())
        is IntEventField -> EventFields.Int(name, lazyDescription())
        is IntListEventField -> EventFields.LongList(name, lazyDescription()) // reported as a list of longs
        is LongEventField -> EventFields.Long(name, lazyDescription())
        is LongListEventField -> EventFields.LongList(name, lazyDescription())
        is ObjectEventField -> EventFields.Object(name, { creator() }, lazyDescription())
        is ObjectListEventField -> EventFields.ObjectList(name, { creator() }, lazyDescription())
        is LanguageEventField -> EventFields.StringValidatedByCustomRule(name, LanguageEventField.customRuleId, lazyDescription())
        is StringEventField -> EventFields.StringValidatedByCustomRule(name, "llm_accept_all", lazyDescription())
        else -> {
            // Any field whose type matches no branch above is rejected here instead of being
            // reported.
            throw IllegalArgumentException("Not implemented EventField: " + this::class.java.name)
        }
    }
}

/**
 * The nested field lists are read from the ML object descriptions. The call sites wrap these
 * creators in lambdas, so a description is built whenever EventFields invokes the lambda.
 */
private fun ObjectListEventField.creator(): FieldListDescription = createObjectEvent(internalObjectDescription.fields)
private fun ObjectEventField.creator(): FieldListDescription = createObjectEvent(objectDescription.fields)

private fun createObjectEvent(fieldsML: List<com.jetbrains.ml.features.api.logs.EventField<*>>): FieldListDescription =
    object: FieldListDescription() {
        // The anonymous subclass registers each converted nested field in list order. A nested
        // object field recurses back through toEventField and then into this function again.
        init {
            fieldsML.forEach {
                field(it.toEventField())
            }
        }
    }


/**
 * Object data becomes a map from field name to converted value. For example, pairs a=1 and b=[2],
 * where b is an int-list field, give {a=1, b=[2L]}. If two pairs share a name, the later one wins
 * in associate.
 */
internal fun EventPair<*>.toFleetValue(): Any? {
    // This when has no else branch, so it compiles only while these branches cover every subtype
    // of the field's declared type.
    return when (field) {
        is BooleanEventField -> data
        is ClassEventField -> (data as Class<*>).name
        is LanguageEventField -> (data as LanguageId).name
        is CustomRuleEventField -> TODO()
        is DoubleEventField -> data
        is EnumEventField -> data as Enum<*>
        is FloatEventField -> data
        is FloatListEventField -> TODO()
        is IntEventField -> data
        is IntListEventField -> (data as List<*>).map { (it as Int).toLong() }
        is LongEventField -> data
        is LongListEventField -> data
        is ObjectEventField -> (data as ObjectEventData).values.associate { it.field.name to it.toFleetValue() }
        is ObjectListEventField -> (data as List<*>).map { item -> (item as ObjectEventData).values.associate { it.field.name to it.toFleetValue() } }
        is SensitiveEventField -> data
        is StringEventField -> data
    }
}
