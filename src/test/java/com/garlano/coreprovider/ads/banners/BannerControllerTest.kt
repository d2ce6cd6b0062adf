/*
 * Drives BannerController with a made-up AdMob network whose banners fill only for placement ids
 * in the filled set, and records every load request in order. The controller from controller()
 * asks for premium first, then normal. The tests check that the first placement to fill is shown.
 * They also check that a round where nothing fills hides the container and is retried on a
 * 20-second timer, for three rounds in all. Both sets belong to the test instance, so each test
 * starts with nothing filled and no requests.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.garlano.coreprovider.ads.appopen.AppOpenAd
import com.garlano.coreprovider.ads.banners.factory.NetworkBannerAdFactory
import com.garlano.coreprovider.ads.domain.AdConfig
import com.garlano.coreprovider.ads.domain.AdLoadError
import com.garlano.coreprovider.ads.domain.AdNetworkInfo
import com.garlano.coreprovider.ads.domain.AdNetworkType
import com.garlano.coreprovider.ads.domain.AdUnit
import com.garlano.coreprovider.ads.interstitials.InterstitialAdapter
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.garlano.coreprovider.ads.natives.NativeAdapter
import com.garlano.coreprovider.ads.network.AdNetwork
import com.garlano.coreprovider.consent.ConsentManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerControllerTest {
    /**
     * Placement ids in the order load was called, across all rounds.
     */
    private val requests = ArrayList<String>()
    /**
     * Placement ids whose load succeeds; a test adds to it to change the outcome.
     */
    private val filled = HashSet<String>()

    /** A network whose banners fill only for the placements in [filled]. */
    private val network = object : AdNetwork {
        override fun getNetwork() = AdNetworkType.ADMOB
        override fun initialize(app: Application) {}
        override fun createNative(network: AdNetworkInfo, trackingEnabled: Boolean): NativeAdapter? = null
        override fun createInterstitial(adConfig: AdConfig, trackingEnabled: Boolean, interstitialConfig: InterstitialConfig): InterstitialAdapter? = null
        override fun createAppOpen(network: AdNetworkInfo): AppOpenAd? = null
        // Each banner answers on a later main-looper turn, so nothing is decided until the looper
        // idles. On success it builds a view tagged with its placement id, which lets a test tell
        // which banner is shown.
        override fun createBanner(unit: AdUnit, trackingEnabled: Boolean, bannerConfig: BannerRefreshConfig) = object : BannerAd {
            var view: View? = null
            override fun getPlacementId() = unit.placementId
            override fun destroy() {}
            override fun getBanner() = view
            override fun load(activity: Activity, consent: Boolean?, listener: BannerListener, revenueListener: AdRevenueListener) {
                requests.add(unit.placementId)
                Handler(Looper.getMainLooper()).post {
                    if (unit.placementId in filled) {
                        view = View(activity).apply { tag = unit.placementId }
                        listener.onAdLoaded()
                    } else {
                        listener.onAdFailed(AdLoadError.ADMOB_FAILED, false)
                    }
                }
            }
        }
    }

    /**
     * Builds a unit whose placement id is the tag and whose id ends in it; the last two fields are
     * null.
     */
    private fun unit(tag: String) = AdUnit(tag, AdNetworkType.ADMOB, "ca-app-pub-1/$tag", false, null, null)

    private fun controller(): BannerController {
        val units = listOf(unit("premium"), unit("normal"))
        // Only ADMOB is mapped, to the made-up network, and the same two-unit list is given for
        // both unit lists.
        val factory = NetworkBannerAdFactory(mapOf(AdNetworkType.ADMOB to network), units, units) { false }
        return BannerController("main", factory, BannerRefreshConfig(60_000), ConsentManager(org.robolectric.RuntimeEnvironment.getApplication()), AdRevenueListener { _, _ -> })
    }

    @Test
    fun loadsPlacementsInOrderAndShowsTheFirstThatFills() {
        filled += "normal"
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        controller().attach(activity, container)
        shadowOf(Looper.getMainLooper()).idle()
        // Premium is asked first and fails, then normal fills, and nothing after normal is
        // requested.
        assertEquals(listOf("premium", "normal"), requests)
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals("normal", container.getChildAt(0).tag)
    }

    @Test
    fun aFailedRoundHidesTheBannerAndRetriesEvery20sUntilThreeRounds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        controller().attach(activity, container)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        assertEquals(listOf("premium", "normal"), requests)
        // Neither placement fills, so one round of two requests ends with the container hidden.
        assertEquals(View.GONE, container.visibility)
        // At 19 s the retry is not yet due; at 20 s the second round asks both placements again.
        looper.idleFor(Duration.ofSeconds(19))
        assertEquals(2, requests.size)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(4, requests.size)
        // The third round, at 40 s, brings the total to six requests.
        looper.idleFor(Duration.ofSeconds(20))
        assertEquals(6, requests.size)
        // After three rounds no further retry is scheduled, even 40 s later.
        looper.idleFor(Duration.ofSeconds(40))
        assertEquals(6, requests.size)
        // Premium could now fill, yet another minute passes with no request. Failed rounds do not
        // resume loading within that time.
        filled += "premium"
        looper.idleFor(Duration.ofMinutes(1))
        assertEquals(6, requests.size)
    }
}
