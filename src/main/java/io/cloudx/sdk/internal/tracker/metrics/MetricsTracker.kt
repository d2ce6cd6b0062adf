/*
 * Collects sampled SDK metrics as encrypted EventAM entries in a shared in-memory queue and ships
 * them in batches through EventTrackerBulkApi. The track methods filter by config switch, where
 * only an explicit false turns a metric off, then apply the sample rate and append to the queue
 * under its lock. A loop started at construction flushes on a timer, and track launches an extra
 * flush once the queue reaches maxQueueSize.
 */
package io.cloudx.sdk.internal.tracker.metrics

import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.tracker.EventType
import io.cloudx.sdk.internal.tracker.PayloadBuilder
import io.cloudx.sdk.internal.tracker.XorEncryption
import io.cloudx.sdk.internal.tracker.bulk.EventAM
import io.cloudx.sdk.internal.tracker.bulk.EventTrackerBulkApi
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.DeviceInfo
import io.cloudx.sdk.internal.util.Result
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Turns the SDK's method and network call metrics into encrypted tracking events and sends them to
 * the bulk tracking endpoint every [Config.MetricsConfig.sendIntervalSeconds], or as soon as
 * [Config.MetricsConfig.maxQueueSize] of them wait. The config switches each kind of metric on or
 * off (a missing switch means on) and samples them with its sample rate.
 */
internal class MetricsTracker(
    private val accountId: String,
    private val metricsConfig: Config.MetricsConfig,
    private val payloadBuilder: PayloadBuilder,
    private val bulkApi: EventTrackerBulkApi,
    private val sampler: Random = Random.Default,
    private val scope: CoroutineScope = CoroutineScopes.createScope("MetricsTracker"),
) : MetricsTracking {
    private val logger = Logger.buildTagOnly("MetricsTracker")
    private val queue = mutableListOf<EventAM>()

    init {
        scope.launch {
            while (isActive) {
                // The interval is in seconds and delay takes milliseconds, so 30 becomes 30000;
                // the first flush comes one full interval after construction.
                delay(metricsConfig.sendIntervalSeconds * 1000)
                flush()
            }
        }
    }

    override fun trackMethodCall(type: MetricsType.Method, data: MetricsData?) {
        if (metricsConfig.sdkApiCallsEnabled != false) track(type, data)
    }

    override fun trackNetworkCall(type: MetricsType.Network, data: MetricsData?) {
        // The group switch is checked before the per-type one, so networkCallsEnabled == false
        // mutes every network metric whatever its own switch says.
        if (metricsConfig.networkCallsEnabled == false) return
        val enabled = when (type) {
            MetricsType.Network.SdkInit -> metricsConfig.networkCallsInitSdkReqEnabled
            MetricsType.Network.GeoApi -> metricsConfig.networkCallsGeoReqEnabled
            MetricsType.Network.BidRequest -> metricsConfig.networkCallsBidReqEnabled
            MetricsType.Network.AdapterInit -> metricsConfig.networkCallsAdapterInitEnabled
            MetricsType.Network.AdapterLoad -> metricsConfig.networkCallsAdapterLoadEnabled
            MetricsType.Network.AdapterError -> metricsConfig.networkCallsAdapterErrorEnabled
            MetricsType.Network.TimeToFirstAd -> metricsConfig.networkCallsTimeToFirstAdEnabled
        }
        if (enabled != false) track(type, data)
    }

    private fun track(type: MetricsType, data: MetricsData?) {
        // Skipped entirely at a rate of 1.0 or more; at 0.25 a draw such as 0.6 exceeds the rate
        // and is dropped, so about a quarter of the metrics are kept.
        if (metricsConfig.sampleRate < 1.0 && sampler.nextDouble() > metricsConfig.sampleRate) return
        val payload = payloadBuilder.buildMetricPayload(DeviceInfo.currentSessionId(), type.metricName, data?.toJson() ?: "{}")
        val event = EventAM(
            XorEncryption.encrypt(payload, XorEncryption.generateXorSecret(accountId)),
            XorEncryption.generateCampaignIdBase64(accountId),
            EventType.SDK_METRICS.code,
            EventType.SDK_METRICS.pathSegment,
        )
        // The add and the size check share one lock, so the count includes this event; with
        // maxQueueSize 50, the 50th add launches a flush.
        val full = synchronized(queue) {
            queue.add(event)
            queue.size >= metricsConfig.maxQueueSize
        }
        if (full) scope.launch { flush() }
    }

    /** Sends every waiting metric; a failed batch is dropped, since metrics are only samples. */
    suspend fun flush() {
        // Copying and clearing under one lock hands each event to exactly one flush, even when the
        // timer flush and a size-triggered flush run at the same time.
        val batch = synchronized(queue) { queue.toList().also { queue.clear() } }
        if (batch.isEmpty()) return
        val result = bulkApi.send(batch)
        if (result is Result.Failure) logger.warn("Dropped ${batch.size} metrics: ${result.error.message}")
    }
}
