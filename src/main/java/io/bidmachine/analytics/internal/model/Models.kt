package io.bidmachine.analytics.internal.model

/** The kind of an event, which counters are kept by. */
data class Event(val name: String)

/** Where an event came from. */
data class Origin(val name: String)

/** A state of the app or SDK that trackers are told of. */
data class State(val name: String)

/** One measured value of an event, as it is dispatched. */
data class Metric(
    val id: String,
    val sourceName: String,
    val timestamp: Long,
    val event: Event,
    val value: Float,
    val origin: Origin,
)
