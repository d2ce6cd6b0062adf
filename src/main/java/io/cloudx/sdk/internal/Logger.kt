/*
 * Central log hub: each call becomes an entry that is pushed onto a shared flow for observers and
 * handed to every registered sink. Sinks live in a volatile list that is replaced, never changed
 * in place, under the object lock, so logging reads a snapshot without locking. The default sink
 * is put back by clearHandlers.
 */
package io.cloudx.sdk.internal

import io.cloudx.sdk.LogLevel2
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal object Logger {

    /** Java and older callers reach the hub through this field. */
    @JvmField
    val instance: Logger = this

    /** ---- Handler chain (copy-on-write for lock-free reads under churn) ---- */
    @Volatile
    private var handlers: List<LogSink> = listOf(Logger2.Instance)

    internal data class LogEntry(
        val level: LogLevel2,
        val tag: String,
        val message: String,
        val throwable: Throwable?,
        val timestamp: Long
    )

    /**
     * Holds up to 64 entries for slow collectors and drops the oldest beyond that, so tryEmit
     * never fails or suspends; with no collectors, entries are discarded.
     */
    private val logEvents = MutableSharedFlow<LogEntry>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val logFlow: SharedFlow<LogEntry> = logEvents.asSharedFlow()

    @Synchronized
    fun addHandler(handler: LogSink) {
        // A handler added twice appears twice in the list and receives each entry twice.
        handlers = handlers + handler
        handler.onStart()
    }

    @Synchronized
    fun clearHandlers() {
        val previous = handlers
        handlers = listOf(Logger2.Instance)
        // Stops every previous sink after the swap, the default one too, even though it stays in
        // the new list.
        previous.forEach { it.onStop() }
    }

    public fun info(tag: String = "SDK", message: String, throwable: Throwable? = null) =
        log(LogLevel2.INFO, tag, message, throwable)

    public fun debug(tag: String = "SDK", message: String, throwable: Throwable? = null) =
        log(LogLevel2.DEBUG, tag, message, throwable)

    public fun warn(tag: String = "SDK", message: String, throwable: Throwable? = null) =
        log(LogLevel2.WARN, tag, message, throwable)

    public fun error(tag: String, message: String, throwable: Throwable?) =
        log(LogLevel2.ERROR, tag, message, throwable)

    public fun verbose(tag: String, message: String, throwable: Throwable?) =
        log(LogLevel2.VERBOSE, tag, message, throwable)

    fun buildMessage(tag: String, message: String): io.cloudx.sdk.Logger {
        return TaggedLogger(tag, message)
    }

    fun buildTagOnly(tag: String): io.cloudx.sdk.Logger {
        return TaggedLogger(tag)
    }

    /** ---- Core ---- */

    private fun log(level: LogLevel2, tag: String, message: String, throwable: Throwable?) {
        val formatted = "[$tag] $message"
        // The entry's tag is always "CloudX", and the caller's tag moves into the message; e.g.
        // tag "SDK" with "ready" gives "[SDK] ready".
        val entry = LogEntry(level, "CloudX", formatted, throwable, System.currentTimeMillis())
        logEvents.tryEmit(entry)
        // Fan-out to registered sinks
        handlers.forEach { sink ->
            sink.log(entry)
        }

    }

}
