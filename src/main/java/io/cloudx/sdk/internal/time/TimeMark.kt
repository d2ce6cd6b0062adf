package io.cloudx.sdk.internal.time

/**
 * A base time in ms and the clock's elapsed-realtime reading taken when it was recorded.
 */
internal data class TimeMark(val baseMs: Long, val markedAt: Long)
