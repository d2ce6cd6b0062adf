/*
 * Measures each OkHttp call tagged with an HttpTag and reports it twice, once as a network metric
 * and once as a telemetry event. The factory creates a fresh listener per call, so the mutable
 * fields hold one call's state. callStart sets the timer and tag, later callbacks fill in sizes
 * and status, and callEnd or callFailed reports the result. Calls without an HttpTag tag are never
 * reported.
 */
package io.cloudx.sdk.internal.httpclient

import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.internal.telemetry.TelemetryError
import io.cloudx.sdk.internal.telemetry.TelemetryEvent
import io.cloudx.sdk.internal.telemetry.TelemetryHttp
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsCollector
import io.cloudx.sdk.internal.telemetry.TelemetryErrorMapper
import io.cloudx.sdk.internal.tracker.metrics.MetricsCollector
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Response
import java.io.IOException
import java.io.InterruptedIOException
import kotlin.time.TimeSource

/**
 * OkHttp EventListener that tracks network request metrics and telemetry.
 * Stores start time at callStart, request/response size and status code as they arrive,
 * then on callEnd computes duration and submits to MetricsCollector and TelemetryMetricsCollector.
 */
internal class MetricsEventListener(
    private val metrics: MetricsCollector,
    private val telemetry: TelemetryMetricsCollector,
) : EventListener() {

    /**
     * Stays null until callStart, and callEnd and callFailed report nothing while it is null.
     */
    private var startMark: TimeSource.Monotonic.ValueTimeMark? = null
    private var requestType: HttpTag? = null
    /**
     * A value of zero means no body size arrived. Zero sizes are left out of both reports rather
     * than recorded as 0.
     */
    private var requestBytes: Long = 0
    private var responseBytes: Long = 0
    private var responseCode: Int? = null

    /**
     * The when is exhaustive, so a new HttpTag needs a branch here and one in buildEvent.
     */
    fun HttpTag.toMetricsType(): MetricsType.Network = when (this) {
        HttpTag.CONFIG -> MetricsType.Network.SdkInit
        HttpTag.GEO -> MetricsType.Network.GeoApi
        HttpTag.BID -> MetricsType.Network.BidRequest
    }

    fun buildEvent(
        type: HttpTag,
        durationMs: Long,
        httpCode: Int? = null,
        requestBytes: Long? = null,
        responseBytes: Long? = null,
        error: TelemetryError? = null,
    ): TelemetryEvent {
        val http = TelemetryHttp(durationMs, httpCode, requestBytes, responseBytes, error)
        return when (type) {
            HttpTag.CONFIG -> TelemetryEvent.SdkInitRequest(http)
            HttpTag.GEO -> TelemetryEvent.GeoRequest(http)
            HttpTag.BID -> TelemetryEvent.BidRequest(http)
        }
    }

    override fun callStart(call: Call) {
        startMark = TimeSource.Monotonic.markNow()
        requestType = call.request().tag(HttpTag::class.java)
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        requestBytes = byteCount
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        responseBytes = byteCount
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        responseCode = response.code
    }

    override fun callEnd(call: Call) {
        // An untagged request returns here without recording anything.
        val type = requestType ?: return
        val mark = startMark ?: return

        // For example, a call marked at 100 ms and ending at 350 ms reports 250.
        val millis = mark.elapsedNow().inWholeMilliseconds

        val metricsData = MetricsData().durationMs(millis)
        responseCode?.let { metricsData.httpCode(it) }
        if (requestBytes > 0) metricsData.requestSize(requestBytes)
        if (responseBytes > 0) metricsData.responseSize(responseBytes)

        metrics.trackNetworkCall(type.toMetricsType(), metricsData)

        telemetry.enqueue(buildEvent(
            type,
            millis,
            httpCode = responseCode,
            requestBytes = requestBytes.takeIf { it > 0 },
            responseBytes = responseBytes.takeIf { it > 0 }
        ))
    }

    override fun callFailed(call: Call, ioe: IOException) {
        // Only interrupted I/O failures, such as socket timeouts, are recorded. Any other
        // IOException returns without a report.
        if (ioe !is InterruptedIOException) return

        val type = requestType ?: return
        val mark = startMark ?: return

        val millis = mark.elapsedNow().inWholeMilliseconds

        // The failure report carries no status code or response size, and cause attaches the
        // exception instead.
        val metricsData = MetricsData()
            .durationMs(millis)
            .apply { if (requestBytes > 0) requestSize(requestBytes) }
            .cause(ioe)

        metrics.trackNetworkCall(type.toMetricsType(), metricsData)

        telemetry.enqueue(buildEvent(
            type,
            millis,
            requestBytes = requestBytes.takeIf { it > 0 },
            error = TelemetryErrorMapper.toTelemetryError(AdErrors.createInternal(ioe))
        ))
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun createFactory(
            metrics: MetricsCollector = MetricsCollector.instance,
            telemetry: TelemetryMetricsCollector = TelemetryMetricsCollector.getInstance(),
        ): EventListener.Factory = EventListener.Factory {
            // A new instance per call keeps the timing and size fields from being shared between
            // concurrent calls.
            MetricsEventListener(metrics, telemetry)
        }
    }
}
