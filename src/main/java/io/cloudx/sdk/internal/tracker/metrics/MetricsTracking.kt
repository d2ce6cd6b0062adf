package io.cloudx.sdk.internal.tracker.metrics

/**
 * Receives the SDK's method and network call metrics.
 */
internal interface MetricsTracking {
    fun trackMethodCall(type: MetricsType.Method, data: MetricsData?)

    fun trackNetworkCall(type: MetricsType.Network, data: MetricsData?)
}
