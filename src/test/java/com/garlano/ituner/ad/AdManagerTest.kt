package com.garlano.ituner.ad

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.garlano.coreprovider.preferences.PremiumPreferences
import com.garlano.itunerlib.R
import com.garlano.ituner.AppServices
import com.garlano.ituner.ad.natives.NativeAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.AppStart
import com.tordato.countryradios.base.adapters.utils.ListAdInserter
import com.tordato.countryradios.base.adapters.utils.ListItem
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.NightModeProxyActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The ad stack as the app runs it: AdManager over the ads use case, the AdMob stand-in filling. */
@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private val app get() = AppServices.instance

    private fun settle(done: () -> Boolean = { false }) {
        for (i in 0 until 160) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    private fun startedClasses(activity: Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

    private fun lastAdTime() = app.getSharedPreferences("facebook_analytics", Context.MODE_PRIVATE).getLong("last_ad_time", 0)

    private fun startedActivity(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.adContainer })
        AdManager.onActivityCreated(activity)
        return activity
    }

    @Test
    fun theSplashShowsTheAppOpenAdFromTheSecondSessionThenOpensTheMainScreen() {
        app.usageStore.recordSessionStart(1)
        app.usageStore.recordSessionStart(2)
        // Preloaded before the splash, as after the first session: the splash's remote-config fetch is
        // local here and may end before a load started by the splash has arrived behind its first frame.
        AdManager.prepareAppOpenAd()
        shadowOf(Looper.getMainLooper()).idle()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        settle { ShadowDialog.getLatestDialog() != null }
        // The ad is over the splash, which waits for it instead of moving on.
        assertFalse(NightModeProxyActivity::class.java.name in startedClasses(splash.get()))
        assertFalse(AdManager.tryShowAppOpenAd(splash.get(), true))

        // Closing the ad's screen brings the splash back to the front, which moves on.
        ShadowDialog.getLatestDialog()?.dismiss()
        splash.pause().resume()
        assertTrue(NightModeProxyActivity::class.java.name in startedClasses(splash.get()))
    }

    @Test
    fun aStartedScreenGetsItsBannerWhosePaidEventReachesFirebase() {
        val activity = startedActivity()
        val firebase = FirebaseAnalytics.getInstance(app)
        val before = firebase.loggedEvents.size
        AdManager.onActivityStarted(activity, "main")
        val paid = { firebase.loggedEvents.drop(before).firstOrNull { it.first == "custom_ad_impression" } }
        settle { paid() != null }
        val container = activity.findViewById<FrameLayout>(R.id.adContainer)!!
        assertEquals(1, container.childCount)
        assertEquals("BANNER", paid()!!.second.getString("ad_format"))
        AdManager.onActivityStopped()
        AdManager.onActivityDestroyed()
        assertEquals(0, container.childCount)
    }

    @Test
    fun theInterstitialShowsOnceLoadedAndItsCapHoldsTheNextOne() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("INTERSTITIAL_FREQUENCY_CAPS" to
            """{"adUnit":"ALL","maxImpressions":1,"capPeriodValue":1,"capPeriod":"HOURS"}"""))
        val activity = startedActivity()
        AdManager.onActivityStarted(activity, null)

        AdManager.instance.prepare() // playback starts: the first one loads
        settle()
        assertNull(ShadowDialog.getLatestDialog())
        AdManager.instance.prepare() // loaded: it shows
        val shown = ShadowDialog.getLatestDialog()
        assertTrue(shown.isShowing)
        shown.dismiss()
        settle() // the next one loads
        AdManager.instance.prepare() // one per hour: the cap holds it
        assertSame(shown, ShadowDialog.getLatestDialog())
    }

    @Test
    fun aNativeRowOfAListGetsItsAd() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rows = ListAdInserter.insertAdsFromStart({
            NativeAdView(activity).apply { setLayoutResource(R.layout.native_ad_list_item) }
        }, listOf("a", "b", "c"), 1, 2)
        val ad = (rows[1] as ListItem.AdItem).adView
        activity.setContentView(ad)
        settle { ad.findViewById<TextView>(R.id.adCallToAction)!!.text.isNotEmpty() }
        assertEquals("Open", ad.findViewById<TextView>(R.id.adCallToAction)!!.text.toString())
    }

    @Test
    fun withPremiumNoAdShows() {
        app.getSharedPreferences(PremiumPreferences.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(PremiumPreferences.KEY_PREMIUM, true).commit()
        app.usageStore.recordSessionStart(1)
        app.usageStore.recordSessionStart(2)
        assertFalse(AdManager.shouldShowAds())
        assertTrue(ListAdInserter.insertAdsFromStart({ error("no ad is asked for") }, listOf("a", "b"), 1, 1)
            .none { it is ListItem.AdItem })

        // The day theme, so that the host doesn't recreate the screens for the night theme.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_night_mode", "no").commit()
        val front = AppStart.openLauncher()
        assertTrue(front is MainActivity)
        // Only the app's own questions; no full-screen ad.
        assertTrue(ShadowDialog.getShownDialogs().all { it is androidx.appcompat.app.AlertDialog })
        val activity = startedActivity()
        AdManager.onActivityStarted(activity, "main")
        AdManager.instance.prepare()
        settle()
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.adContainer)!!.childCount)
        assertEquals(0, lastAdTime())
    }
}
