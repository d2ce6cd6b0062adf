package io.cloudx.sdk.internal.tracker.winloss

/** The moments of a bid's life that are reported to the win/loss endpoint. */
internal enum class BidLifecycleEvent(val eventName: String) {
    LOAD_SUCCESS("load_success"),
    RENDER_SUCCESS("render_success"),
    CLICK("click"),
    LOSS("loss"),
}
