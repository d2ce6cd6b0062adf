/*
 * Buffers log entries in memory and posts them as one JSON batch to a fixed URL. enqueueLog wraps
 * each message in a JSON entry and appends it to a bounded queue. start launches a loop on the
 * given scope that waits one interval and then calls flushLogs, which drains the queue and sends
 * the batch through TelemetryPoster. The queue is shared by enqueueLog callers and the flush loop,
 * so every access to it goes through synchronized(this).
 */
package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.time.ElapsedTimer
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.DeviceInfo
import io.cloudx.sdk.internal.util.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.time.Duration.Companion.seconds

internal class RemoteLogTelemetryTracker(
    private val sdkInfo: TelemetrySdkContext,
    private val configTelemetryPayload: String,
    private val url: String,
    private val sender: TelemetryPoster,
    private val config: TelemetryLogsConfig = TelemetryLogsConfig(),
    private val clock: ElapsedTimer,
    private val scope: CoroutineScope = CoroutineScopes.createScope("RemoteLogTelemetryTracker")
) {
    private val logger = Logger.buildTagOnly("RemoteLogTelemetryTracker")
    private val pendingLogs = ArrayDeque<JSONObject>()

    @Volatile
    private var tickerJob: Job? = null

    suspend fun flushLogs() {
        // Copying and clearing happen in one locked block, so entries enqueued meanwhile go into
        // the next batch and no entry is sent twice.
        val logsToSend = synchronized(this) {
            pendingLogs.toList().also {
                pendingLogs.clear()
            }
        }
        if (logsToSend.isEmpty()) return

        val payload = JSONObject().apply {
            put("sdk", sdkInfo.toJson())
            if (configTelemetryPayload.isNotEmpty()) { put("configTelemetryPayload", configTelemetryPayload) }
            put("logs", JSONArray().apply { logsToSend.forEach { put(it) } })
        }

        logger.debug("Flushing ${logsToSend.size} remote log entries")

        // A failed post is only logged, and the drained entries are not put back in the queue.
        val result = sender.post(url, payload)
        if (result is Result.Success) {
            logger.debug("Successfully sent ${logsToSend.size} log entries")
        }
        if (result is Result.Failure) {
            logger.error("Remote log send failed: ${result.error.detail}")
        }
    }

    fun start() {
        // A second call while a loop is running does nothing; stop resets the job so that start
        // can launch a new loop.
        if (tickerJob != null) return
        logger.debug("Starting remote log tracker (interval=${config.flushIntervalSeconds}s, maxQueue=${config.maxBufferSize})")
        tickerJob = scope.launch {
            while (isActive) {
                // The delay comes before the flush, so the first batch goes out one full interval
                // after start.
                delay(config.flushIntervalSeconds.seconds)
                flushLogs()
            }
        }
    }

    fun stop() {
        tickerJob?.cancel()
        tickerJob = null
    }

    internal fun enqueueLog(level: String, message: String, timestamp: Long, throwable: String?) {
        val entry = org.json.JSONObject().apply {
            put("header", TelemetryEvents.createEvent(DeviceInfo.generateId(), timestamp, clock.elapsedSinceMark()))
            put("level", level)
            put("message", message)
            if (throwable != null) {
                put("throwable", throwable)
            }
        }
        synchronized(this) {
            // Drop the oldest entry once the queue is full
            if (pendingLogs.size >= config.maxBufferSize.coerceAtLeast(1)) {
                pendingLogs.removeFirst()
            }
            pendingLogs.addLast(entry)
        }
    }
}
