package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.util.CoroutineScopes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Notes:
 * - Metrics are queued during initialization and sent when backend is ready
 * - Metrics MUST NOT be aggregated client-side.
 * Each metric should be sent as raw data points at code execution time.
 */
internal class TelemetryMetricsCollector(
    private val scope: CoroutineScope = CoroutineScopes.createScope("TelemetryMetricsCollector"),
    private val maxQueueSize: Int = 100
) {
    private val logger = Logger.buildTagOnly("TelemetryMetricsCollector")

    /**
     * Only read and changed inside coroutines launched on scope; no lock guards it.
     */
    private val pendingMetrics = mutableListOf<TelemetryEvent>()
    private var exporter: MetricsTracker2? = null

    fun drainPendingTo(tracker: MetricsTracker2) {
        // The exporter is set only after the queue has been tracked and cleared, so until then new
        // metrics keep being queued instead of going straight to the tracker.
        scope.launch {
            for (m in pendingMetrics) {
                tracker.track(m)
            }
            pendingMetrics.clear()
            exporter = tracker
        }
    }

    fun enqueue(metric: TelemetryEvent) {
        scope.launch {
            val exp = exporter
            if (exp != null) {
                // Backend initialized → flush directly
                exp.track(metric)
            } else {
                // Queue until drainPendingTo() called
                if (pendingMetrics.size < maxQueueSize) {
                    pendingMetrics.add(metric)
                } else {
                    // When the queue is full, the incoming metric is dropped and the older queued
                    // ones are kept. With the default, the 101st pending metric is lost.
                    logger.error("Metrics queue full, dropping metric: ${metric.name}")
                }
            }
        }
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent callers share one collector,
         * created on first access.
         */
        private val lazyInstance by lazy { create() }

        @JvmStatic
        fun getInstance() = lazyInstance

        private fun create() = TelemetryMetricsCollector()
    }
}
