/*
 * Holds metric calls until a real MetricsTracking is attached, then forwards them to it. Each
 * call, attach and detach runs in a coroutine launched on the scope, and these coroutines alone
 * read and change the tracker and the pending queue. Before attachTracker runs, calls are queued
 * as actions. attachTracker replays them and then sets the tracker. A shared instance uses the
 * default scope and limit.
 */
package io.cloudx.sdk.internal.tracker.metrics

import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.util.CoroutineScopes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MetricsCollector(
    private val scope: CoroutineScope = CoroutineScopes.createScope("MetricsCollector"),
    private val maxPendingMetrics: Int = MAX_PENDING_METRICS,
) : MetricsTracking {

    companion object {
        private const val MAX_PENDING_METRICS = 100

        val instance by lazy { MetricsCollector() }
    }

    private var tracker: MetricsTracking? = null
    private val pendingMetrics = mutableListOf<(MetricsTracking) -> Unit>()
    private val logger = Logger.buildTagOnly("MetricsCollector")

    /**
     * With a tracker attached, the action runs at once; otherwise it is queued up to
     * maxPendingMetrics (100 by default). For example, the 101st call before attaching is logged
     * and dropped.
     */
    private fun enqueue(description: String, action: (MetricsTracking) -> Unit) {
        scope.launch {
            val currentTracker = tracker
            when {
                currentTracker != null -> action(currentTracker)
                pendingMetrics.size < maxPendingMetrics -> pendingMetrics.add(action)
                else -> logger.error("Metrics queue full, dropping metric: $description")
            }
        }
    }

    fun attachTracker(metricsTracker: MetricsTracking) {
        scope.launch {
            // The queue is replayed before the tracker is set, so buffered metrics reach it ahead
            // of new direct calls.
            pendingMetrics.forEach { it(metricsTracker) }
            pendingMetrics.clear()
            tracker = metricsTracker
        }
    }

    fun detachTracker() {
        scope.launch {
            // Queued actions are also dropped, and later metrics queue again until the next
            // attach.
            tracker = null
            pendingMetrics.clear()
        }
    }

    override fun trackMethodCall(type: MetricsType.Method, data: MetricsData?) {
        enqueue(type.toString()) { it.trackMethodCall(type, data) }
    }

    override fun trackNetworkCall(type: MetricsType.Network, data: MetricsData?) {
        enqueue(type.toString()) { it.trackNetworkCall(type, data) }
    }
}
