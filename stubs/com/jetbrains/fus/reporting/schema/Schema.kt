// Stand-in for the usage-statistics reporting schema library: fields, field lists and event groups.
package com.jetbrains.fus.reporting.schema

/** A reported field. Object fields hold the supplier of their nested field list. */
class EventField<T>(
  val name: String,
  val description: String?,
  val customRuleId: String? = null,
  val fieldsSupplier: (() -> FieldListDescription)? = null,
)

open class FieldListDescription {
  val fields: MutableList<EventField<*>> = mutableListOf()

  protected fun field(field: EventField<*>) {
    fields += field
  }
}

/** The events registered in this group, each by name with its scheme, and the events logged in it. */
class EventLogGroup(val id: String, val version: Int) {
  val registered: MutableMap<String, Map<String, Any?>> = linkedMapOf()
  val logged: MutableList<Pair<String, Map<String, Any?>>> = mutableListOf()
}

object EventFields {
  fun Boolean(name: String, description: String?) = EventField<Boolean>(name, description)
  fun Double(name: String, description: String?) = EventField<Double>(name, description)
  fun <T : Enum<*>> Enum(name: String, description: String?) = EventField<T>(name, description)
  fun Float(name: String, description: String?) = EventField<Float>(name, description)
  fun Int(name: String, description: String?) = EventField<Int>(name, description)
  fun Long(name: String, description: String?) = EventField<Long>(name, description)
  fun LongList(name: String, description: String?) = EventField<List<Long>>(name, description)

  fun StringValidatedByCustomRule(name: String, ruleId: String, description: String?) =
    EventField<String>(name, description, ruleId)

  fun Object(name: String, descriptionSupplier: () -> FieldListDescription, description: String?) =
    EventField<Map<String, Any?>>(name, description, fieldsSupplier = descriptionSupplier)

  fun ObjectList(name: String, descriptionSupplier: () -> FieldListDescription, description: String?) =
    EventField<List<Map<String, Any?>>>(name, description, fieldsSupplier = descriptionSupplier)
}
