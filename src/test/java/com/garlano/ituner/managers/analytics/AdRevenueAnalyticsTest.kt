/*
 * Follows ad revenue into analytics in three paths. The application's onAdRevenuePaid logs
 * Firebase events. TroasCache logs per-impression events and a running total. AdsLtvTracker adds
 * to the stored lifetime value. AdRevenue amounts are in micros, so 2 500 micros appears as 0.0025
 * in the events.
 */
package com.garlano.ituner.managers.analytics

import android.content.Context
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdNetworkType
import com.garlano.coreprovider.ads.domain.AdRevenue
import com.garlano.coreprovider.preferences.AppPreferences
import com.garlano.ituner.AppServices
import com.garlano.ituner.ad.usecase.AdsLtvTracker
import com.garlano.ituner.ad.usecase.IgnoredCurrencyException
import com.garlano.ituner.ad.usecase.TroasCache
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ad revenue through the app's analytics tracker to Firebase's stand-in, and into the LTV. */
@RunWith(RobolectricTestRunner::class)
class AdRevenueAnalyticsTest {
    private val app get() = AppServices.instance

    /**
     * The helper's revenue is on the CLOUDX network with PRECISE precision, in USD unless another
     * currency is given.
     */
    private fun revenue(micros: Long, currency: String = "USD") =
        AdRevenue(micros, currency, AdRevenue.ValuePrecision.PRECISE, AdNetworkType.CLOUDX)

    @Test
    fun aPaidAdReachesFirebaseThroughTheApplicationAndOtherNetworksGetAnAdImpression() {
        val firebase = FirebaseAnalytics.getInstance(app)
        val before = firebase.loggedEvents.size
        // The AdMob banner gives one custom_ad_impression. The CLOUDX interstitial gives a
        // custom_ad_impression and a standard ad_impression, three events in order.
        app.onAdRevenuePaid(AdFormat.BANNER, AdRevenue(2_500, "USD", AdRevenue.ValuePrecision.PRECISE, AdNetworkType.ADMOB))
        app.onAdRevenuePaid(AdFormat.INTERSTITIAL, revenue(5_000))
        // Waits up to 200 × 50 ms, about 10 seconds, for the three events, since they can be
        // logged after onAdRevenuePaid returns.
        for (i in 0 until 200) if (firebase.loggedEvents.size < before + 3) Thread.sleep(50)

        val events = firebase.loggedEvents.drop(before)
        assertEquals(listOf("custom_ad_impression", "custom_ad_impression", "ad_impression"), events.map { it.first })
        assertEquals(0.0025, events[0].second.getDouble("value"), 1e-9)
        assertEquals("BANNER", events[0].second.getString("ad_format"))
        assertEquals("cloudx", events[2].second.getString("ad_platform"))
        assertEquals("USD", events[2].second.getString("currency"))
    }

    @Test
    fun anAdRevenueReachesFirebaseUnderItsMappedNamesAndTheTotalOnceItReachesACent() {
        val firebase = FirebaseAnalytics.getInstance(app)
        val before = firebase.loggedEvents.size
        // Dispatchers.Unconfined starts the cache's coroutines on the calling thread, so the
        // events are checked right after the calls with no wait.
        val troas = TroasCache(app.analyticsTracker, app, Dispatchers.Unconfined)

        // 6 000 micros is 0.006. The zero revenue logs no impression event. The second 6 000
        // brings the total to 0.012, which reaches a cent, so Total_Ads_Revenue_001 is logged.
        troas.trackTroas(revenue(6_000))
        troas.trackTroas(revenue(0))
        troas.trackTroas(revenue(6_000))

        val events = firebase.loggedEvents.drop(before)
        assertEquals(listOf("Ad_Impression_Revenue", "Ad_Impression_Revenue", "Total_Ads_Revenue_001"), events.map { it.first })
        val impression = events[0].second
        assertEquals(0.006, impression.getDouble("value"), 1e-9)
        assertEquals("USD", impression.getString("currency"))
        assertEquals("PRECISE", impression.getString("precisionType"))
        assertEquals(0.012, events[2].second.getDouble("value"), 1e-6)
        // Once reported, the stored running total is back to 0; -1 would mean it was never
        // written.
        assertEquals(0f, app.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE).getFloat("TaichiTroasCache", -1f))
    }

    @Test
    fun theLtvAddsUsdRevenueOnlyAndRecordsOtherCurrencies() {
        val recorded = ArrayList<Throwable>()
        val prefs = AppPreferences(app)
        // The lambda collects each exception passed to the recorder.
        val ltv = AdsLtvTracker(app.analyticsTracker, prefs) { recorded += it }

        // The USD amounts 1 500 000 + 250 000 make 1 750 000 micros, whatever the format. The EUR
        // amount is left out and recorded as an IgnoredCurrencyException.
        ltv.trackLtv(AdFormat.BANNER, revenue(1_500_000))
        ltv.trackLtv(AdFormat.BANNER, revenue(250_000, "EUR"))
        ltv.trackLtv(AdFormat.INTERSTITIAL, revenue(250_000))

        assertEquals(1_750_000, prefs.getTotalLtv())
        assertTrue(recorded.single() is IgnoredCurrencyException)
    }
}
