// Stand-in for the host program's usage-statistics connector: it registers events in a group and
// keeps them there instead of sending them anywhere.
package fleet.dock.connectors.fus

import com.jetbrains.fus.reporting.schema.EventField
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.fus.reporting.schema.FieldListDescription

data class FieldValue(val field: EventField<*>, val value: Any?)

class RegisteredEvent(val group: EventLogGroup, val name: String)

/** Builds the event's scheme now, calling the descriptor and every nested field list's supplier. */
fun EventLogGroup.registerEvent(name: String, descriptor: () -> FieldListDescription): RegisteredEvent {
  registered[name] = scheme(descriptor())
  return RegisteredEvent(this, name)
}

/** Maps each field's name to its nested scheme, or to its custom rule id. */
private fun scheme(description: FieldListDescription): Map<String, Any?> =
  description.fields.associate { field -> field.name to (field.fieldsSupplier?.let { scheme(it()) } ?: field.customRuleId) }
