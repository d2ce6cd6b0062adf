/*
 * Keeps session-level counters: impressions by ad type, clicks by auction id, and whether the
 * first impression has been seen. All of these are measured against a start time captured when the
 * instance is constructed. Every method is synchronized on the instance, so updates and getMetrics
 * snapshots from different threads do not interleave.
 */
package io.cloudx.sdk.internal.tracker

import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.util.DeviceInfo
import java.util.concurrent.TimeUnit

internal class SessionMetricsTracker {

    private val sessionStartTimeMillis: Long = DeviceInfo.currentTimeMillis()

    private var firstImpressionRecorded: Boolean = false

    /**
     * withDefault affects only getValue, which returns 0 for an ad type never recorded instead of
     * throwing.
     */
    private val impressionCounts = mutableMapOf<AdType, Int>().withDefault { 0 }

    private val clickCountsByAuctionId = mutableMapOf<String, Int>().withDefault { 0 }

    @Synchronized
    fun getMetrics(): SessionMetrics {
        val sessionDurationMillis = DeviceInfo.currentTimeMillis() - sessionStartTimeMillis
        // TimeUnit conversion truncates, so 2,999 ms becomes 2 seconds and then 2.0f.
        val sessionDuration = TimeUnit.SECONDS.convert(sessionDurationMillis, TimeUnit.MILLISECONDS).toFloat()
        val bannerImpressions = impressionCounts.getValue(AdType.BannerType.StandardBannerType)
        val mrecImpressions = impressionCounts.getValue(AdType.BannerType.MrecType)
        val interstitialImpressions = impressionCounts.getValue(AdType.InterstitialType)
        val rewardedImpressions = impressionCounts.getValue(AdType.RewardedType)
        val nativeImpressions = impressionCounts.getValue(AdType.NativeType)
        // The total sums every key in the map, including any ad type not among the five named
        // counts.
        val totalImpressions = impressionCounts.values.sum()

        return SessionMetrics(
            totalImpressions = totalImpressions,
            bannerImpressions = bannerImpressions,
            mrecImpressions = mrecImpressions,
            interstitialImpressions = interstitialImpressions,
            rewardedImpressions = rewardedImpressions,
            nativeImpressions = nativeImpressions,
            sessionDuration = sessionDuration,
        )
    }

    /**
     * Increments the click count for a specific auction id and returns the new count.
     */
    @Synchronized
    fun incrementAndGetClickCount(auctionId: String): Int {
        // An unseen auction id reads as 0 through the map default, so the first click returns 1.
        val currentCount = clickCountsByAuctionId.getValue(auctionId)
        val newCount = currentCount + 1
        clickCountsByAuctionId[auctionId] = newCount
        return newCount
    }

    /**
     * Returns the time from session start to first ad impression (in millis), or null if not yet recorded.
     */
    @Synchronized
    fun maybeRecordFirstImpression(): Long? {
        // Only the first call returns a duration; later calls return null. Synchronization keeps
        // two threads from both seeing false.
        if (firstImpressionRecorded) return null
        firstImpressionRecorded = true
        return DeviceInfo.currentTimeMillis() - sessionStartTimeMillis
    }

    /**
     * Records a successful and completed ad impression for the given ad type.
     */
    @Synchronized
    fun recordImpression(adType: AdType) {
        val current = impressionCounts.getValue(adType)
        impressionCounts[adType] = current + 1
    }
}
