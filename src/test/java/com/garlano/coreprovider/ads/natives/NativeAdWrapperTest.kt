/*
 * Runs NativeAdWrapper's native stream through NetworkNativeAdFactory, over a network whose native
 * part is AdMobNativeAd, with two units in order. The first unit's id is of the wrong form, so its
 * load fails. The stream moves on to the second unit, completes with one ad and reports one NATIVE
 * revenue event. The loads finish on the main looper, so the stream is read through a test
 * observer after the looper idles.
 */
package com.garlano.coreprovider.ads.natives

import android.app.Application
import android.os.Looper
import com.garlano.coreprovider.ads.appopen.AppOpenAd
import com.garlano.coreprovider.ads.banners.BannerAd
import com.garlano.coreprovider.ads.banners.BannerRefreshConfig
import com.garlano.coreprovider.ads.domain.AdConfig
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdNetworkInfo
import com.garlano.coreprovider.ads.domain.AdNetworkType
import com.garlano.coreprovider.ads.domain.AdUnit
import com.garlano.coreprovider.ads.interstitials.InterstitialAdapter
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.garlano.coreprovider.ads.natives.admob.AdMobNativeAd
import com.garlano.coreprovider.ads.natives.data.NativeRequestData
import com.garlano.coreprovider.ads.natives.factory.NetworkNativeAdFactory
import com.garlano.coreprovider.ads.network.AdNetwork
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeAdWrapperTest {

    /** The AdMob network's native part, as AdmobAdNetwork.createNative builds it. */
    private val admob = object : AdNetwork {
        override fun getNetwork() = AdNetworkType.ADMOB
        override fun initialize(app: Application) {}
        override fun createBanner(unit: AdUnit, trackingEnabled: Boolean, bannerConfig: BannerRefreshConfig): BannerAd? = null
        override fun createInterstitial(adConfig: AdConfig, trackingEnabled: Boolean, interstitialConfig: InterstitialConfig): InterstitialAdapter? = null
        override fun createAppOpen(network: AdNetworkInfo): AppOpenAd? = null
        // Only native creation is wired; every other format gives null.
        override fun createNative(network: AdNetworkInfo, trackingEnabled: Boolean) = AdMobNativeAd(network, trackingEnabled)
    }

    @Test
    fun streamLoadsEachUnitInOrderSkipsFailuresAndReportsRevenue() {
        val units = listOf(
            AdNetworkInfo("admob_premium", AdNetworkType.ADMOB, "not-an-id", false),
            AdNetworkInfo("admob_normal", AdNetworkType.ADMOB, "ca-app-pub-1/3", false)
        )
        val paid = ArrayList<AdFormat>()
        // The same list is given for both unit lists; the last lambda returns false.
        val factory = NetworkNativeAdFactory(mapOf(AdNetworkType.ADMOB to admob), units, units) { false }
        // The revenue listener keeps only the format of each paid event.
        val result = NativeAdWrapper(factory, AdRevenueListener { format, _ -> paid += format })
            .makeNativeStream(RuntimeEnvironment.getApplication(), false, NativeRequestData(1, "home"))
            .test()
        shadowOf(Looper.getMainLooper()).idle()
        result.assertComplete()
        // The stream emits a single list holding one ad. It comes from the second unit and has the
        // headline Ad.
        assertEquals("Ad", (result.values().single().single() as NativeAd).headline)
        assertEquals(listOf(AdFormat.NATIVE), paid)
    }
}
