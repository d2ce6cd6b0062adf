package io.cloudx.sdk.internal.telemetry

/**
 * Telemetry configuration
 */
internal data class TelemetryEventsConfig(
    val maxRetries: Int = 3,
    val retryBaseDelaySeconds: Double = 1.0,
    val maxPendingStoreSizeBytes: Long = 5 * 1024 * 1024, // 5 MB
    val oncePerAuctionEvents: Set<TelemetryEventType> = emptySet(),
)
