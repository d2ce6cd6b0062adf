package io.cloudx.sdk.internal.tracker

/** Impression counts of this session by format, and its length in seconds. */
internal data class SessionMetrics(
    val totalImpressions: Int,
    val bannerImpressions: Int,
    val mrecImpressions: Int,
    val interstitialImpressions: Int,
    val rewardedImpressions: Int,
    val nativeImpressions: Int,
    val sessionDuration: Float,
)
