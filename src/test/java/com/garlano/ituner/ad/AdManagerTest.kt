/*
 * Exercises AdManager as the app uses it, through AppServices and the app's screens. It covers the
 * app-open ad over the splash, a started screen's banner and its paid event in Firebase analytics,
 * and the interstitial with its cap from remote config. It also covers a native row in a list, and
 * premium turning ads off. settle() sleeps between looper idles, which gives work outside the main
 * looper time to finish. startedActivity() prepares a screen for banners by giving it the ad
 * container id and registering it with AdManager.
 */
package com.garlano.ituner.ad

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.garlano.coreprovider.preferences.PremiumPreferences
import com.garlano.itunerlib.R
import com.garlano.ituner.AppServices
import com.garlano.ituner.ad.natives.NativeAdView
import com.google.android.gms.ads.AdActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.AppStart
import com.tordato.countryradios.base.adapters.utils.ListAdInserter
import com.tordato.countryradios.base.adapters.utils.ListItem
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ad stack as the app runs it: AdManager over the ads use case, the AdMob stand-in filling. */
@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private val app get() = AppServices.instance

    /**
     * Runs up to 160 rounds of idling the main looper and sleeping 50 ms, about 8 seconds in all.
     * It returns as soon as done() is true; with the default it runs every round.
     */
    private fun settle(done: () -> Boolean = { false }) {
        for (i in 0 until 160) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    /**
     * Drains every activity started from this one and keeps those that open the AdMob ad screen.
     * Because it drains, a later call sees only starts made since the last one.
     */
    private fun startedAds(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }
        .filter { it.component?.className == AdActivity::class.java.name }.toList()

    /**
     * The stored time of the last ad, or 0 when none was recorded.
     */
    private fun lastAdTime() = app.getSharedPreferences("facebook_analytics", Context.MODE_PRIVATE).getLong("last_ad_time", 0)

    private fun startedActivity(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The content is a FrameLayout with the ad container id, where AdManager places banners.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.adContainer })
        AdManager.onActivityCreated(activity)
        return activity
    }

    @Test
    fun fromAStartWithTwoEarlierSessionsClosingTheAppOpenAdLeadsOnToTheMainScreen() {
        // Records two earlier sessions, the state in which this test expects the app-open ad at
        // launch.
        app.usageStore.recordSessionStart(1)
        app.usageStore.recordSessionStart(2)
        // Preloaded before the splash, as after the first session: the splash's remote-config fetch is
        // local here and may end before a load started by the splash has arrived behind its first frame.
        AdManager.prepareAppOpenAd()
        shadowOf(Looper.getMainLooper()).idle()
        // The ad's screen is over the splash, which waits for it instead of moving on.
        val ad = AppStart.openLauncher()
        // The launcher's front screen is the ad's, not the splash; the message shows what was in
        // front if the check fails.
        assertTrue(ad.toString(), ad is AdActivity)
        // With that ad already on screen, another app-open show is refused.
        assertFalse(AdManager.tryShowAppOpenAd(ad, true))

        // Clicking the ad's first content view closes it, after which the splash moves on to
        // MainActivity.
        ad.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).performClick()
        assertTrue(AppStart.follow(null) is MainActivity)
    }

    @Test
    fun aStartedScreenGetsItsBannerWhosePaidEventReachesFirebase() {
        val activity = startedActivity()
        val firebase = FirebaseAnalytics.getInstance(app)
        // Only events logged after this point count, since the analytics instance keeps earlier
        // ones.
        val before = firebase.loggedEvents.size
        AdManager.onActivityStarted(activity, "main")
        // Finds the first custom_ad_impression logged since then; settle stops waiting once it
        // exists.
        val paid = { firebase.loggedEvents.drop(before).firstOrNull { it.first == "custom_ad_impression" } }
        settle { paid() != null }
        val container = activity.findViewById<FrameLayout>(R.id.adContainer)!!
        assertEquals(1, container.childCount)
        assertEquals("BANNER", paid()!!.second.getString("ad_format"))
        // Stopping and then destroying the screen takes the banner out of its container.
        AdManager.onActivityStopped()
        AdManager.onActivityDestroyed()
        assertEquals(0, container.childCount)
    }

    @Test
    fun theInterstitialShowsOnceLoadedAndItsCapHoldsTheNextOne() {
        // One interstitial per hour for all units, set as remote-config defaults before the screen
        // starts.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("INTERSTITIAL_FREQUENCY_CAPS" to
            """{"adUnit":"ALL","maxImpressions":1,"capPeriodValue":1,"capPeriod":"HOURS"}"""))
        val activity = startedActivity()
        AdManager.onActivityStarted(activity, null)

        AdManager.instance.prepare() // playback starts: the first one loads
        settle()
        // No ad screen has opened yet.
        assertTrue(startedAds(activity).isEmpty())
        AdManager.instance.prepare() // loaded: it shows
        // The loaded ad opens an ad screen, which is built from its intent and finished to close
        // it.
        Robolectric.buildActivity(AdActivity::class.java, startedAds(activity).single()).setup().get().finish()
        settle() // the next one loads
        AdManager.instance.prepare() // one per hour: the cap holds it
        // The third prepare opens nothing, because one ad was already shown within the hour.
        assertTrue(startedAds(activity).isEmpty())
    }

    @Test
    fun aNativeRowOfAListGetsItsAd() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The factory builds a native ad view from the list-item layout. The cast below shows that
        // row 1 of the result is the ad row.
        val rows = ListAdInserter.insertAdsFromStart({
            NativeAdView(activity).apply { setLayoutResource(R.layout.native_ad_list_item) }
        }, listOf("a", "b", "c"), 1, 2)
        val ad = (rows[1] as ListItem.AdItem).adView
        // The ad view is made the screen content so it is attached while its ad loads. settle
        // waits until the call-to-action text is filled.
        activity.setContentView(ad)
        settle { ad.findViewById<TextView>(R.id.adCallToAction)!!.text.isNotEmpty() }
        assertEquals("Open", ad.findViewById<TextView>(R.id.adCallToAction)!!.text.toString())
    }

    @Test
    fun withPremiumNoAdShows() {
        // commit writes premium before shouldShowAds reads it.
        app.getSharedPreferences(PremiumPreferences.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(PremiumPreferences.KEY_PREMIUM, true).commit()
        // The same two earlier sessions as in the app-open test.
        app.usageStore.recordSessionStart(1)
        app.usageStore.recordSessionStart(2)
        assertFalse(AdManager.shouldShowAds())
        // The factory lambda throws, so the list insertion must not ask for any ad view.
        assertTrue(ListAdInserter.insertAdsFromStart({ error("no ad is asked for") }, listOf("a", "b"), 1, 1)
            .none { it is ListItem.AdItem })

        // The day theme, so that the host doesn't recreate the screens for the night theme.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_night_mode", "no").commit()
        // The launcher reaches MainActivity directly, with no app-open ad in between.
        val front = AppStart.openLauncher()
        assertTrue("no full-screen ad is in front", front is MainActivity)
        val activity = startedActivity()
        AdManager.onActivityStarted(activity, "main")
        // Neither the banner nor the interstitial path adds anything. The container stays empty
        // and no last ad time is stored.
        AdManager.instance.prepare()
        settle()
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.adContainer)!!.childCount)
        assertEquals(0, lastAdTime())
    }
}
