package io.cloudx.sdk.internal.telemetry

/**
 * The kinds of telemetry events; the config names those sent at most once per auction.
 */
internal enum class TelemetryEventType {
    SDK_INIT,
    BID_REQUEST,
    LOAD_SUCCESS,
    LOSS,
    IMPRESSION,
    CLICK,
    REWARD,
    ERROR,
}
