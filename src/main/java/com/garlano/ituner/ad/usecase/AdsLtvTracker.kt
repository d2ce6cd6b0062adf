/*
 * Adds up ad revenue per user in micros, stores the running total in app preferences and sends it
 * to analytics as the user LTV after each valid impression.
 */
package com.garlano.ituner.ad.usecase

import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdRevenue
import com.garlano.coreprovider.preferences.AppPreferences
import com.garlano.ituner.managers.analytics.AnalyticsTracker
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter
import timber.log.Timber

class AdsLtvTracker(
    private val analyticsTracker: AnalyticsTracker,
    private val preferences: AppPreferences,
    private val crashReporter: CrashReporter
) {

    fun trackLtv(format: AdFormat, adRevenue: AdRevenue) {
        // Revenue of zero or less is ignored, so it changes neither the stored total nor
        // analytics.
        if (adRevenue.valueMicros <= 0) return
        // Non-USD revenue is reported to the crash reporter and dropped, so totals never mix
        // currencies.
        if (adRevenue.currencyCode != "USD") {
            crashReporter.record(IgnoredCurrencyException(adRevenue.currencyCode))
            return
        }

        // For example, a stored total of 1_500_000 plus 250_000 micros gives 1_750_000; this total
        // is saved before it is sent to analytics.
        val totalLtv = preferences.getTotalLtv() + adRevenue.valueMicros
        Timber.tag("Ads").d("Invoked analytics LTV use case $format (total=$totalLtv): $adRevenue")
        preferences.setTotalLtv(totalLtv)
        analyticsTracker.setUserLtv(totalLtv)
    }
}
