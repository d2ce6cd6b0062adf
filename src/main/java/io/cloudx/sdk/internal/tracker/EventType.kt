package io.cloudx.sdk.internal.tracker

/**
 * The tracked events: [code] is the event name the backend receives, [pathSegment] the path of
 * the tracking endpoint it is sent to.
 */
internal enum class EventType(val code: String, val pathSegment: String) {
    SDK_INIT("sdkinit", "sdkinit"),
    BID_REQUEST("bidreq", "bidreq"),
    IMPRESSION("imp", "imp"),
    CLICK("click", "click"),
    SDK_ERROR("sdkerror", "sdkerror"),
    SDK_CRASH("sdkcrash", "sdkcrash"),
    SDK_METRICS("sdkmetric", "sdkmetric"),
}
