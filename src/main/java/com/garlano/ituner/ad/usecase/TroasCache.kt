/*
 * Logs each impression's revenue in USD at once, and adds it to a float total in private
 * SharedPreferences on a background coroutine. When the total reaches 0.01 it is logged as total
 * ads revenue and reset to zero, so small amounts are held back and sent together once they reach
 * that threshold.
 */
package com.garlano.ituner.ad.usecase

import android.content.Context
import android.content.SharedPreferences
import com.garlano.coreprovider.ads.domain.AdRevenue
import com.garlano.ituner.managers.analytics.AnalyticsTracker
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class TroasCache(
    private val analyticsTracker: AnalyticsTracker,
    context: Context,
    private val scope: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * The preferences file and its single key share the same name, and the total survives process
     * restarts.
     */
    private val cachePrefs: SharedPreferences =
        context.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE)

    fun trackTroas(adRevenue: AdRevenue) {
        // Revenue of zero or less is skipped for both the impression event and the running total.
        if (adRevenue.valueMicros <= 0) return

        // For example, 2_500 micros become 0.0025 USD.
        val valueUSD: Double = adRevenue.valueMicros.toDouble() / 1_000_000.0
        val precision = adRevenue.valuePrecision.name

        // Track the revenue of every impression
        analyticsTracker.logEvent(
            AnalyticsEvent.AdImpressionRevenue(
                value = valueUSD,
                currency = "USD",
                precisionType = precision
            )
        )

        // Taichi tROAS: cache value and track once it reaches 0.01
        GlobalScope.launch(scope) {
            // Each call launches its own coroutine; locking on the preferences object serializes
            // the read-add-write within this instance, so concurrent impressions are not lost.
            synchronized(cachePrefs) {
                // Get cached tROAS
                var cachedTroas = cachePrefs.getFloat("TaichiTroasCache", 0f)

                // Add current tROAS value
                cachedTroas += valueUSD.toFloat()

                Timber.tag("Ads").d("Taichi tROAS cache: $cachedTroas (added $valueUSD)")

                // Check if it should be tracked as AdsRevenue
                if (cachedTroas >= 0.01f) {
                    // For example, a total of 0.004 plus a new 0.007 gives 0.011, which is logged
                    // and reset.
                    analyticsTracker.logEvent(
                        AnalyticsEvent.TotalAdsRevenue(
                            value = cachedTroas.toDouble(),
                            currency = "USD"
                        )
                    )
                    // Reset cached tROAS
                    val editor = cachePrefs.edit()
                    // apply() updates the in-memory value immediately, so the next locked read
                    // sees the reset before the write reaches disk.
                    editor.putFloat("TaichiTroasCache", 0f)
                    editor.apply()
                } else {
                    // Save updated value in cache but not tracked
                    val editor = cachePrefs.edit()
                    // A total below 0.01 is saved without logging and carried over to the next
                    // impression.
                    editor.putFloat("TaichiTroasCache", cachedTroas)
                    editor.apply()
                }
            }
        }
    }

    companion object;
}
