package io.cloudx.sdk.internal.time

import io.cloudx.sdk.internal.common.service.Clock
import io.cloudx.sdk.internal.common.service.ClockFactory

/**
 * Elapsed-time timer based on the clock's elapsed realtime.
 * Records a base time together with the clock reading and later computes the base time
 * advanced by the time elapsed since that mark.
 */
internal class ElapsedTimer(private val clock: Clock = ClockFactory.create()) {
    @Volatile
    private var lastMark: TimeMark? = null

    /** Returns the base time of the last mark plus the time elapsed since it, or null if no mark has been set. */
    fun elapsedSinceMark(): Long? {
        val mark = lastMark ?: return null
        val nowMs = clock.elapsedRealtime()
        // Carry over base time plus elapsed since mark.
        return mark.baseMs + (nowMs - mark.markedAt)
    }

    /** Records the provided base time in ms together with the current clock reading. */
    fun setLastMark(baseTimeMs: Long) {
        lastMark = TimeMark(baseMs = baseTimeMs, markedAt = clock.elapsedRealtime())
    }
}
