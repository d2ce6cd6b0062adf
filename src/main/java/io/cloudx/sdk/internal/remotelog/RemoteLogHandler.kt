package io.cloudx.sdk.internal.remotelog

import io.cloudx.sdk.LogLevel2
import io.cloudx.sdk.internal.LogSink
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.Logger.LogEntry
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryTracker
import io.cloudx.sdk.internal.util.CoroutineScopes
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.Volatile
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Forwards internal logs that match a [RemoteLogConfig] to the remote log telemetry tracker.
 */
internal class RemoteLogHandler(
    private val config: RemoteLogConfig,
    private val telemetry: RemoteLogTelemetryTracker,
    private val scope: CoroutineScope = CoroutineScopes.createScope("RemoteLogHandler")
) : LogSink {

    private val logger = io.cloudx.sdk.internal.Logger.buildTagOnly("RemoteLogHandler")
    /**
     * Volatile because the duration coroutine and the logging threads both write and read this
     * flag.
     */
    @Volatile
    private var stopped: Boolean = false
    @Volatile
    private var job: Job? = null
    private val entryCount = AtomicInteger(0)

    init {
        logger.log("Created: minLevel=${config.minLevel}, filters=${config.messageFilters}, durationSeconds=${config.durationSeconds}, maxEntries=${config.maxEntries}")
    }
    override fun onStop() {
        stop()
    }

    override fun onStart() {
        telemetry.start()
        config.durationSeconds?.let { duration ->
            job = scope.launch {
                delay(duration.seconds)
                stopped = true
            }
        }
    }

    /**
     * Forwards an internal log entry to remote endpoint if it matches config criteria.
     */

    override fun log(entry: LogEntry) {
        // Entries that fail the filter never touch the counter, so maxEntries limits forwarded
        // entries only.
        if (stopped || !shouldLog(entry)) return
        config.maxEntries?.let {
            // With maxEntries = 3, the fourth matching entry sets stopped and is dropped, so
            // exactly three are enqueued. With zero, nothing is ever forwarded.
            if (entryCount.incrementAndGet() > it) {
                stopped = true
                return
            }
        }
        telemetry.enqueueLog(
            level = levelName(entry.level),
            message = entry.message,
            timestamp = entry.timestamp,
            throwable = entry.throwable?.toString()
        )
    }

    private fun shouldLog(entry: LogEntry): Boolean {
        // Filter out NONE level
        if (entry.level == LogLevel2.NONE) {
            return false
        } else if (entry.level.priority < config.minLevel.priority) {
            return false
        }

        // Filter out RemoteLogTelemetryTracker logs
        if (entry.message.contains("[RemoteLogTelemetryTracker]")) {
            return false
        }

        if (config.messageFilters.isEmpty()) {
            return true
        }

        // Prefix match that ignores case: filter "ads" matches "Ads loaded" but not "Loaded ads".
        // The logger puts "[Tag] " before every message, so the match starts after it.
        val text = entry.message.substringAfter("] ", entry.message)
        return config.messageFilters.any { filter ->
            text.startsWith(filter, ignoreCase = true)
        }
    }

    /**
     * Stops the handler and cancels the duration job.
     */
    fun stop() {
        // stopped is set first so log() drops entries before the telemetry is stopped.
        stopped = true
        job?.cancel()
        job = null
        telemetry.stop()
    }

    /**
     * WARN is sent as "WARNING". VERBOSE and NONE both become "DEBUG", though NONE never gets this
     * far because shouldLog rejects it.
     */
    private fun levelName(level: LogLevel2): String {
        return when (level) {
            LogLevel2.INFO -> "INFO"
            LogLevel2.ERROR -> "ERROR"
            LogLevel2.WARN -> "WARNING"
            LogLevel2.DEBUG -> "DEBUG"
            LogLevel2.VERBOSE -> "DEBUG"
            LogLevel2.NONE -> "DEBUG"
        }
    }
}
