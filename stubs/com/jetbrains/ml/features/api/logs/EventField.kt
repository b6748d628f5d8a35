// Stand-in for the ML features library's log fields: the kinds of field an ML-API event carries,
// and the values logged for them.
package com.jetbrains.ml.features.api.logs

sealed class EventField<out T>(open val name: String, open val lazyDescription: () -> String?)

abstract class CustomRuleEventField<T>(name: String, lazyDescription: () -> String?) : EventField<T>(name, lazyDescription)

class BooleanEventField(name: String, lazyDescription: () -> String? = { null }) : EventField<Boolean>(name, lazyDescription)
class ClassEventField(name: String, lazyDescription: () -> String? = { null }) : EventField<Class<*>>(name, lazyDescription)
class DoubleEventField(name: String, lazyDescription: () -> String? = { null }) : EventField<Double>(name, lazyDescription)
class EnumEventField(name: String, lazyDescription: () -> String? = { null }) : EventField<Enum<*>>(name, lazyDescription)
class FloatEventField(name: String, lazyDescription: () -> String? = { null }) : EventField<Float>(name, lazyDescription)
class FloatListEventField(name: String, lazyDescription: () -> String? = { null }) : EventField<List<Float>>(name, lazyDescription)
class IntEventField(name: String, lazyDescription: () -> String? = { null }) : EventField<Int>(name, lazyDescription)
class IntListEventField(name: String, lazyDescription: () -> String? = { null }) : EventField<List<Int>>(name, lazyDescription)
class LongEventField(name: String, lazyDescription: () -> String? = { null }) : EventField<Long>(name, lazyDescription)
class LongListEventField(name: String, lazyDescription: () -> String? = { null }) : EventField<List<Long>>(name, lazyDescription)
class SensitiveEventField(name: String, lazyDescription: () -> String? = { null }) : EventField<String>(name, lazyDescription)
class StringEventField(name: String, lazyDescription: () -> String? = { null }) : EventField<String>(name, lazyDescription)

/** The fields of an object-valued event field. */
class ObjectDescription(val fields: List<EventField<*>>)

class ObjectEventField(name: String, val objectDescription: ObjectDescription, lazyDescription: () -> String? = { null }) :
  EventField<ObjectEventData>(name, lazyDescription)

class ObjectListEventField(name: String, val internalObjectDescription: ObjectDescription, lazyDescription: () -> String? = { null }) :
  EventField<List<ObjectEventData>>(name, lazyDescription)

class EventPair<T>(val field: EventField<T>, val data: T)

class ObjectEventData(val values: List<EventPair<*>>)
