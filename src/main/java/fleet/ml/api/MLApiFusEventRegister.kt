/*
 * Bridges ML event logging onto a FUS event group. registerEvent converts each declared field to a
 * schema field, registers the event with that field list and returns a logger. The logger matches
 * incoming pairs to fields by name.
 */
package fleet.ml.api

import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.fus.reporting.schema.FieldListDescription
import com.jetbrains.ml.building.blocks.logs.FusEventLogger
import com.jetbrains.ml.building.blocks.logs.FusEventRegister
import com.jetbrains.ml.features.api.logs.EventField
import com.jetbrains.ml.features.api.logs.EventPair
import fleet.common.logVararg
import fleet.dock.connectors.fus.FieldValue
import fleet.dock.connectors.fus.registerEvent

class MLApiFusEventRegister(private val group: EventLogGroup) : FusEventRegister {

  override fun registerEvent(
    name: String,
    eventFields: List<EventField<*>>,
  ): FusEventLogger {
    val fields: MutableMap<String, com.jetbrains.fus.reporting.schema.EventField<*>> = hashMapOf()
    val descriptor = object : FieldListDescription() {
      init {
        for (eventField in eventFields) {
          val fleetField = eventField.toEventField()
          field(fleetField)
          // If two fields share a name, both are added to the descriptor, but the map keeps only
          // the later one.
          fields[eventField.name] = fleetField
        }
      }
    }

    return object : FusEventLogger {
      private val event = group.registerEvent(
        name,
        descriptor = { descriptor },
      )

      override suspend fun log(eventPairs: List<EventPair<*>>) {
        // Pairs whose field name was not declared at registration are dropped without any error
        // before the event is logged.
        val fieldValuesFleet = eventPairs.mapNotNull { eventPair ->
          fields[eventPair.field.name]?.let {
            FieldValue(it, eventPair.toFleetValue())
          }
        }
        event.logVararg(*fieldValuesFleet.toTypedArray())
      }
    }
  }
}
