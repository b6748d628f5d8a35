// Stand-in for the host program's event logging call: it records the event in its group.
package fleet.common

import fleet.dock.connectors.fus.FieldValue
import fleet.dock.connectors.fus.RegisteredEvent

fun RegisteredEvent.logVararg(vararg values: FieldValue) {
  group.logged += name to values.associate { it.field.name to it.value }
}
