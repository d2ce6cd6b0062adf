/*
 * Holds telemetry log buffering settings, with defaults for both fields.
 */
package io.cloudx.sdk.internal.telemetry

internal data class TelemetryLogsConfig(
    val maxBufferSize: Int = 300,
    val flushIntervalSeconds: Long = 10,
)
