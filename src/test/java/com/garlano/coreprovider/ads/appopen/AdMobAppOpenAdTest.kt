/*
 * Checks the app-open ad for the AdMob network under Robolectric. One test loads an ad, shows it
 * and closes it, and follows its paid event to the revenue listener. The other gives a unit id
 * that the load must fail. Loading finishes on the main looper, so each test idles the looper
 * before it reads the load callback's result.
 */
package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.os.Looper
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdNetworkInfo
import com.garlano.coreprovider.ads.domain.AdNetworkType
import com.garlano.coreprovider.ads.domain.AdRevenue
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.google.android.gms.ads.AdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdMobAppOpenAdTest {

    @Test
    fun loadedAdShowsAndItsPaidEventReachesTheRevenueListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val paid = ArrayList<Pair<AdFormat, AdRevenue>>()
        val ad = AdMobAppOpenAd(AdNetworkInfo("admob_normal", AdNetworkType.ADMOB, "ca-app-pub-1/2", false))
        var loaded = false
        // The trailing lambda gets the load's success flag. Revenue events are collected as format
        // and revenue pairs, so the test can check that exactly one arrives.
        ad.load(activity, AdRevenueListener { format, value -> paid += format to value }) { loaded = it }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(loaded && ad.isLoaded())

        var closed = false
        // The paid event is already in the list right after show returns, before the ad's screen
        // is closed.
        assertTrue(ad.show(activity) { closed = true })
        assertEquals(AdFormat.APP_OPEN, paid.single().first)
        assertEquals(AdNetworkType.ADMOB, paid.single().second.adNetwork)
        // The ad's screen is built from the intent that show started and then finished. Once the
        // looper runs, this drives the close callback.
        Robolectric.buildActivity(AdActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get().finish()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(closed)
        // A shown ad is used up, so a second show without a new load returns false.
        assertFalse(ad.show(activity) {})
    }

    @Test
    fun aUnitIdOfTheWrongFormFailsTheLoad() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = AdMobAppOpenAd(AdNetworkInfo("admob_normal", AdNetworkType.ADMOB, "admob_app_open", false))
        var result: Boolean? = null
        ad.load(activity, AdRevenueListener { _, _ -> }) { result = it }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, result)
        assertFalse(ad.isLoaded())
    }
}
