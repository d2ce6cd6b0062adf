/*
 * Follows a banner from a remote ad-space config, through the network banner factory and
 * BannerController, to an AdMob banner inside a container. It checks that the banner's paid event
 * reaches the revenue listener tagged BANNER. It also pins down how AdSpaceConfig.parse names
 * placements and when it returns null.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.garlano.coreprovider.ads.banners.factory.NetworkBannerAdFactory
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdNetworkType
import com.garlano.coreprovider.ads.domain.AdRevenue
import com.garlano.coreprovider.ads.domain.AdUnit
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.garlano.coreprovider.ads.network.AdmobAdNetwork
import com.garlano.coreprovider.consent.ConsentManager
import com.garlano.ituner.ad.usecase.remote.AdSpaceConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdMobBannerRevenueTest {

    @Test
    fun remoteAdSpaceBannerLoadsThroughAdMobAndItsPaidEventReachesTheListener() {
        // The first entry keeps its tag. parse names the untagged second entry banner_1. The
        // network name "Admob" still maps to ADMOB.
        val space = AdSpaceConfig.parse("""{"enabled":true,"ad_spaces":[
            {"ad_space":"bad","network":"admob","tag":"first"},
            {"ad_space":"ca-app-pub-1/2","network":"Admob"}]}""", false)!!
        assertEquals(listOf("first", "banner_1"), space.order)
        assertEquals(AdNetworkType.ADMOB, space.placements[1].network)
        // An enabled config with no ad spaces parses to null. So does one without the enabled key
        // when the second argument is true.
        assertNull(AdSpaceConfig.parse("""{"enabled":true,"ad_spaces":[]}""", false))
        assertNull(AdSpaceConfig.parse("""{"ad_spaces":[]}""", true))

        val paid = ArrayList<Pair<AdFormat, AdRevenue>>()
        // Only ADMOB is mapped and both unit lists are empty. That leaves setAdSpace below as the
        // source of placements in this test.
        val factory = NetworkBannerAdFactory(mapOf(AdNetworkType.ADMOB to AdmobAdNetwork()), emptyList<AdUnit>(), emptyList<Any>()) { false }
        factory.setAdSpace(space.placements, space.order)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        // Attaching starts the load. The looper is idled without moving the clock, so the 60 000
        // ms refresh period never comes into play.
        BannerController("main", factory, BannerRefreshConfig(60_000), ConsentManager(org.robolectric.RuntimeEnvironment.getApplication()), AdRevenueListener { f, v -> paid += f to v })
            .attach(activity, container)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, container.childCount)
        assertEquals(AdFormat.BANNER, paid.single().first)
        assertEquals(AdNetworkType.ADMOB, paid.single().second.adNetwork)
    }
}
