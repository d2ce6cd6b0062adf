/*
 * Builds AbstractAdsController without a launch bundle and checks that it falls back to two AdMob
 * banner placements, admob_premium then admob_normal. It also checks that its banner configs
 * follow the interstitial-cap remote-config value at the time of each read. There are none when
 * the value holds no entries, and one after a single cap entry is set and showAds runs.
 */
package com.garlano.ituner.ad.usecase

import com.garlano.coreprovider.ads.domain.AdNetworkType
import com.garlano.coreprovider.ads.network.AdmobAdNetwork
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AbstractAdsControllerTest {

    @Test
    fun withoutALaunchBundleAndWithAnEmptyRemoteCapListTheControllerHasNoCaps() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("INTERSTITIAL_FREQUENCY_CAPS" to ""))
        // The anonymous subclass adds nothing; null is passed for the launch bundle.
        val controller = object : AbstractAdsController(RuntimeEnvironment.getApplication(), null, "",
            mapOf(AdNetworkType.ADMOB to AdmobAdNetwork())) {}
        assertEquals(emptyList<Any>(), controller.bannerConfigs)
        assertEquals(listOf("admob_premium", "admob_normal"), controller.bannerAdFactory.placementIds())
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("INTERSTITIAL_FREQUENCY_CAPS" to
            """{"adUnit":"ALL","maxImpressions":2,"capPeriodValue":1,"capPeriod":"DAYS"}"""))
        // showAds reads the caps again, so it picks up the entry set after construction.
        controller.showAds()
        assertEquals(1, controller.bannerConfigs.size)
    }
}
