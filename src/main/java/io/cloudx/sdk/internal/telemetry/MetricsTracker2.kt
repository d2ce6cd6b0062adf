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
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * High-level metrics tracker for TelemetryEvent events.
 *
 * Features:
 * - Events configuration
 * - Global sampling gate
 * - Per-metric sampling overrides
 * - Queue + timed flush
 * - First-party metrics endpoints
 * - Structured JSON payload with events
 * - Common SDK info envelope per-batch
 *
 * Design notes:
 * - Only [TelemetryEvent] are handled here.
 */
internal class MetricsTracker2(
    private val sdkInfo: TelemetrySdkContext,
    private val configTelemetryPayload: String,
    private val metricsEndpoint: String?,
    private val sender: EventPoster,
    private val config: TelemetryMetricsConfig = TelemetryMetricsConfig(),
    private val timeProvider: ElapsedTimer,
    private val sampler: Random = Random.Default,
    scope: CoroutineScope = CoroutineScopes.createScope("MetricsTelemetryTracker")
) {

    private val logger = Logger.buildTagOnly("MetricsTelemetryTracker")

    /** We queue raw items then batch by name. */
    private data class QueueEntry(
        val header: JSONObject,
        val metric: TelemetryEvent
    )

    /**
     * Guarded by synchronized(this) in both track and flush.
     */
    private val queue = ArrayDeque<QueueEntry>()
    @Volatile private var flushJob: Job? = null

    // MARK: - Lifecycle
    init {
        // Without an endpoint, do nothing.
        if (metricsEndpoint != null) {
            logger.info("Starting metrics tracker (interval=${config.sendIntervalSeconds}s, maxQueue=${config.maxQueueSize}, sampleRate=${config.sampleRate}, metrics=${config.metrics.keys})")

            // The first flush comes one interval after start. Each flush finishes its send before
            // the next delay begins, so a slow send pushes later flushes back.
            flushJob = scope.launch {
                while (isActive) {
                    delay(config.sendIntervalSeconds.toDuration(DurationUnit.SECONDS))
                    flush()
                }
            }
        }
    }

    // MARK: - Public API

    /**
     * Attempts to track a [TelemetryEvent].
     * Respects sampling and queue limits.
     */
    fun track(event: TelemetryEvent) {
        if (metricsEndpoint == null) return

        // Metrics whose name is not in the config are dropped without sampling.
        val metricCfg = config.metrics[event.name] ?: run {
            logger.debug("Skipping ${event.name} (not in config)")
            return
        }

        // Global sampling gate
        if (config.sampleRate < 1.0) {
            // The roll is in [0, 1), and the event is kept when roll <= rate. The two gates
            // multiply: a global rate of 0.5 with a per-metric rate of 0.2 keeps about 10%.
            val roll = sampler.nextDouble()
            if (roll > config.sampleRate) {
                logger.debug("Sampled out ${event.name} (global gate)")
                return
            }
        }

        // Per-metric sampling gate
        if (metricCfg.sampleRate < 1.0) {
            val roll = sampler.nextDouble()
            if (roll > metricCfg.sampleRate) {
                logger.debug("Sampled out ${event.name} (per-metric gate)")
                return
            }
        }

        // The header is built at track time, so elapsedMs reflects when the event was queued, not
        // when it was sent.
        val entry = QueueEntry(
            header = TelemetryEvents.createEvent(
                DeviceInfo.generateId(),
                event.timestamp,
                timeProvider.elapsedSinceMark()
            ),
            metric = event
        )
        synchronized(this) {
            // A maxQueueSize of zero or less is treated as 1. When full, the oldest entry is
            // evicted; with a max of 100, the 101st event drops the first.
            if (queue.size >= config.maxQueueSize.coerceAtLeast(1)) {
                val dropped = queue.removeFirst()
                logger.info("Queue full, dropped oldest metric: ${dropped.metric.name}")
            }
            queue.addLast(entry)
            logger.debug("Queued ${event.name} (queue size: ${queue.size})")
        }
    }

    // MARK: - Flush
    /** Immediately flushes the current batch (if any) to the first party endpoint. */
    suspend fun flush() {
        // Which destinations are enabled?
        val shouldSendFirstParty = metricsEndpoint

        if (shouldSendFirstParty == null) return

        // Snapshot + clear under lock
        val batch: List<QueueEntry> = synchronized(this) {
            // This return leaves flush entirely, and the lock is released on the way out.
            if (queue.isEmpty()) return
            val snapshot = queue.toList()
            // The queue is cleared before sending, and a failed send does not put the entries
            // back.
            queue.clear()
            snapshot
        }

        // Build JSON payload with metrics grouped by metric name
        val payload = JSONObject()

        // SDK information
        payload.put("sdk", sdkInfo.toJson())

        // Config payload passthrough
        if (configTelemetryPayload.isNotEmpty()) {
            payload.put("configTelemetryPayload", configTelemetryPayload)
        }

        // Group metrics by metric name
        val metricsByName = batch.groupBy { it.metric.name }
        for ((metricName, metricEntries) in metricsByName) {
            val metricArray = JSONArray()
            for (entry in metricEntries) {
                val metricJson = entry.metric.toJson()
                metricJson.put("header", entry.header)
                metricArray.put(metricJson)
            }
            // Each metric name becomes a top-level key next to "sdk", holding every entry with
            // that name.
            payload.put(metricName, metricArray)
        }

        logger.info("Flushing ${batch.size} metrics")

        // First-party send
        when (val result = sender.postEvent(shouldSendFirstParty, payload)) {
            is Result.Success -> logger.info("Successfully sent ${batch.size} metrics (first-party)")
            is Result.Failure -> {
                // A failure is only logged, and that batch is not retried here.
                logger.error("First-party metrics send failed: ${result.error.detail}")
            }
        }
    }
}
