package io.cloudx.sdk.internal.telemetry

/**
 * Defaults: send every 60 seconds, hold at most 300 metrics, and send all of them, since a
 * sampleRate of 1.0 means 100%.
 */
internal data class TelemetryMetricsConfig(
    /**
     * The interval in which the metrics will be sent to the metrics endpoint.
     */
    val sendIntervalSeconds: Long = 60L,

    /**
     * The maximum number of metrics held in internal queue.
     */
    val maxQueueSize: Int = 300,

    /**
     * Use only for fine-tuning when you know what you are doing!!!
     * Value between 0.0 (0% of metrics sent) and 1.0 (100% of metrics sent).
     */
    val sampleRate: Double = 1.0,

    /**
     * Telemetric configuration per metric.
     */
    val metrics: Map<String, TelemetryMetricConfig> = emptyMap(),
)
