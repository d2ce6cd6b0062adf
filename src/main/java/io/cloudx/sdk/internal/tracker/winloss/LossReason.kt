package io.cloudx.sdk.internal.tracker.winloss

/** Why a bid won or lost, with the code the win/loss and telemetry endpoints receive. */
internal enum class LossReason(val code: Int) {
    BID_WON(0),
    INTERNAL_ERROR(1),
    LOST_TO_HIGHER_BID(102),
}
