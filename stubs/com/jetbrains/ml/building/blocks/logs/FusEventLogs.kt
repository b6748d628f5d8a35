// Stand-in for the ML building blocks' logging interfaces, which a host's reporting implements.
package com.jetbrains.ml.building.blocks.logs

import com.jetbrains.ml.features.api.logs.EventField
import com.jetbrains.ml.features.api.logs.EventPair

interface FusEventRegister {
  fun registerEvent(name: String, eventFields: List<EventField<*>>): FusEventLogger
}

interface FusEventLogger {
  suspend fun log(eventPairs: List<EventPair<*>>)
}
