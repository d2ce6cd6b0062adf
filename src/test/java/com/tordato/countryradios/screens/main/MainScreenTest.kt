/*
 * Covers what the main screen shows on open under Robolectric. This includes the bottom bar's
 * remote colours and navigation, feature tooltips, the remote marketing popup, the location
 * request, the data-collection question, the rater, the snackbar's single result and the premium
 * purchase paths. Remote settings are set as Firebase defaults and then pushed through the app's
 * remoteConfig.refresh before the screen opens. Each open builds a new main activity on the same
 * app state, so a second open within a test checks what the first one stored. The Before step
 * registers host components and a Picasso singleton.
 */
package com.tordato.countryradios.screens.main

import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import com.garlano.coreprovider.billing.BillingProvider
import com.garlano.coreprovider.preferences.PremiumPreferences
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Picasso
import com.tordato.countryradios.ActionIds
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.ui.SnackbarDialogFragment
import com.tordato.countryradios.billing.BillingManager
import com.tordato.countryradios.screens.buypremium.BuyPremiumDialogFragment
import com.tordato.countryradios.screens.rater.RaterActivity
import com.tordato.countryradios.screens.common.tooltips.TooltipBalloon
import com.tordato.countryradios.screens.common.tooltips.TooltipNavigator
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipRecord
import com.tordato.countryradios.screens.datacollection.TopsMenuDialogHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import com.tordato.countryradios.AppStart
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Read on each use, so it always returns the application of the current Robolectric
     * environment.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CountryRadiosApplication

    /**
     * Sets the values as Firebase defaults, then refreshes the app's own remote config so the next
     * open reads them.
     */
    private fun remote(vararg values: Pair<String, Any>) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(*values))
        app.remoteConfig.refresh()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun picasso() {
        AppStart.hostComponents()
        // Picasso finds its context through its manifest provider on a device.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(app).build()) }
    }

    /**
     * Idles the main looper once so work posted during setup, such as dialogs and navigation, runs
     * before the test reads the screen.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 250) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
    }

    /**
     * The !! fails the test if the nav controller has no current destination yet.
     */
    private fun MainActivity.destination() =
        (supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).navController.currentDestination!!.id

    @Test
    fun theBottomBarOpensItsSectionsInThePresetColours() {
        // Day and night are given the same colour, so the check holds whichever mode the test runs
        // in.
        remote("MENU_COLORS_V2" to """{"bottom_menu_item_active_text_day":"#FF0000","bottom_menu_item_active_text_night":"#FF0000"}""")
        val main = open()
        val bar = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!

        // Reads the checked-state text colour with 0 as the fallback, so a missing checked colour
        // fails the comparison with red.
        assertEquals(Color.RED, bar.itemTextColor!!.getColorForState(intArrayOf(android.R.attr.state_checked), 0))
        bar.selectedItemId = ActionIds.bottomMenuWorld
        idle()
        assertEquals(R.id.world, main.destination())
        // Opening World marks the "world" feature as used for tooltips.
        assertTrue(TooltipBalloon.isFeatureUsed(main, "world"))
        bar.selectedItemId = ActionIds.bottomMenuFirst
        idle()
        assertEquals(R.id.home, main.destination())
    }

    @Test
    fun aTooltipShowsOnceForItsFeature() {
        // The balloon's shake repeats forever, so frames are not run on their own.
        ShadowChoreographer.setPaused(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tooltip = TooltipRecord(true, "tooltip_world", "world", "The world's radios", listOf(1), TooltipRecord.ScreenType.World)
        // Each call advances the looper by two frame delays, which here is one frame for the
        // bottom bar and one for the balloon.
        fun frames() = repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()) }

        // As at the start: the flow comes back to the resumed screen before the window's first frame.
        TooltipNavigator.displayTooltip(main, tooltip)
        idle()
        // No popup yet, because no frame has run after the display request.
        assertNull(shadowOf(app).latestPopupWindow)
        // The first frame attaches the bottom bar; the balloon shows from the next.
        frames()
        val shown = shadowOf(app).latestPopupWindow
        assertTrue(shown.isShowing)
        // Once shown, the tooltip's key is spent, so shouldShowUp turns false.
        assertFalse(TooltipBalloon.shouldShowUp(app, "tooltip_world"))
        TooltipNavigator.displayTooltip(main, tooltip)
        frames()
        // The same popup object is still the latest one, so the second request showed nothing new.
        assertSame(shown, shadowOf(app).latestPopupWindow)
    }

    @Test
    fun aTooltipWaitsForItsActiveUnusedFeature() {
        val main = open()
        val tooltip = TooltipRecord(true, "tooltip_podcasts", "podcasts", "Podcasts", listOf(1), TooltipRecord.ScreenType.Podcasts)

        // shouldShow is true here and false in the next three checks: when the record is inactive,
        // when its feature key is empty, and after the podcasts tab has been opened, which marks
        // the feature as used.
        assertTrue(TooltipNavigator.shouldShow(main, tooltip))
        assertFalse(TooltipNavigator.shouldShow(main, tooltip.copy(isActive = false)))
        assertFalse(TooltipNavigator.shouldShow(main, tooltip.copy(featureKey = "")))
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = ActionIds.bottomMenuPodcasts
        assertFalse(TooltipNavigator.shouldShow(main, tooltip))
    }

    @Test
    fun theMarketingPopupShowsInItsSessionAndNotTwice() {
        // Two popups: "later" is set for session 2 and "podcasts1" for session 1, so the first
        // open must show the podcasts one.
        remote(
            "MARKETING_POPUP" to """{"popups":[
                {"popup_id":"later","promoted_function":"world","sessions":[2],"title":"World","action_button":"Go","items":[{"id":1,"title":"One","image":""}]},
                {"popup_id":"podcasts1","promoted_function":"podcasts","sessions":[1],"title":"Podcasts","action_button":"Listen","items":[{"id":7,"title":"Seven","image":""}]}]}"""
        )
        val first = open()
        val popup = first.supportFragmentManager.findFragmentByTag("MarketingPopupDialogFragment") as DialogFragment

        assertEquals("Podcasts", popup.requireView().findViewById<android.widget.TextView>(R.id.titleText)!!.text)
        assertEquals(listOf("Seven"), AppStart.texts(popup.requireView().findViewById(R.id.itemsRecycler)!!))
        // The action button navigates to the promoted function, the podcasts destination.
        popup.requireView().findViewById<Button>(R.id.actionButton)!!.performClick()
        idle()
        assertEquals(R.id.podcasts, first.destination())
        // A second open shows no marketing popup with this tag.
        assertNull(open().supportFragmentManager.findFragmentByTag("MarketingPopupDialogFragment"))
    }

    @Test
    fun theLocationIsAskedInTheNearMeSession() {
        // With the popup set for session 2, the open checked here asks for no permission; set for
        // session 1, the open checked next asks for fine location.
        remote("SHOW_LOCATION_POPUP_SETTINGS" to """{"show_popup":true,"session":2}""")
        assertNull(shadowOf(open()).lastRequestedPermission)

        remote("SHOW_LOCATION_POPUP_SETTINGS" to """{"show_popup":true,"session":1}""")
        val request = shadowOf(open()).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(android.Manifest.permission.ACCESS_FINE_LOCATION))
    }

    @Test
    fun theDataCollectionAnswerIsStored() {
        val main = open()
        // The question is found by its tag, and its AlertDialog is used to press the real positive
        // button.
        val question = (main.supportFragmentManager.findFragmentByTag("TOPS_MENU_DIALOG") as DialogFragment).dialog as AlertDialog

        // The positive answer records consent and marks the question as shown, so a later open
        // does not ask again.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(app.consentManager.isConsentGiven())
        assertTrue(TopsMenuDialogHelper.instance.isTopsMenuDisplayed(app))
        assertNull(open().supportFragmentManager.findFragmentByTag("TOPS_MENU_DIALOG"))
    }

    /** Opens the main screen after this many days since the first launch and sessions before this one; true when the rater opened. */
    private fun raterOpensAfter(days: Int, sessions: Int): Boolean {
        // Backdates the first launch by the given days and sets the prior session count. For
        // example, days = 4 gives 4 × 86,400,000 = 345,600,000 ms; the 24L keeps the product in
        // Long. It then idles up to 100 rounds and returns true when the rater activity is
        // started. Another started activity is consumed without a pause, and a 20 ms sleep follows
        // only when nothing was started.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putLong("pref_first_launch_time", System.currentTimeMillis() - days * 24L * 60 * 60 * 1000)
            .putInt("pref_session_count", sessions).commit()
        val main = open()
        for (i in 0 until 100) {
            idle()
            val started = shadowOf(main).nextStartedActivity
            if (started?.component?.className == RaterActivity::class.java.name) return true
            if (started == null) Thread.sleep(20)
        }
        return false
    }

    @Test
    fun theRaterOpensOnceItsDaysAndLaunchesPassed() {
        // The second call keeps the same days and sessions, so it can only be refused by the
        // rater's own record of the first prompt.
        assertTrue(raterOpensAfter(days = 4, sessions = 6))
        // No second prompt before the launch interval has passed again.
        assertFalse(raterOpensAfter(days = 4, sessions = 6))
        // Rate opens the app's own store page.
        val rater = Robolectric.buildActivity(RaterActivity::class.java).setup().get()
        rater.findViewById<android.view.View>(R.id.raterRate)!!.performClick()
        // The rate button starts a market link for the app's package.
        assertEquals("market://details?id=com.tordato.radios.gt", shadowOf(rater).nextStartedActivity.dataString)
    }

    @Test
    fun theRaterWaitsForItsDaysAndLaunches() {
        // Each threshold is checked alone: 2 days with enough sessions, then 4 sessions with
        // enough days; both are refused.
        assertFalse(raterOpensAfter(days = 2, sessions = 6))
        assertFalse(raterOpensAfter(days = 4, sessions = 4))
    }

    @Test
    fun theSnackbarReportsItsChoiceOnce() {
        val main = open()
        val results = mutableListOf<Boolean>()
        // Results are collected from the activity's fragment manager under the snackbar's result
        // key.
        main.supportFragmentManager.setFragmentResultListener("SnackbarDialogFragment.RESULT", main) { _, result ->
            results += SnackbarDialogFragment.wasConfirmed(result)
        }

        // show returns true when it adds a snackbar and false while one with its tag is already
        // there, so "Again" is never shown.
        assertTrue(SnackbarDialogFragment.show(main.supportFragmentManager, "Listening to Radio One", "Play", "Close"))
        idle()
        assertFalse(SnackbarDialogFragment.show(main.supportFragmentManager, "Again", "Play", "Close"))
        val snackbar = main.supportFragmentManager.findFragmentByTag("SnackbarDialogFragment") as DialogFragment
        snackbar.requireView().findViewById<android.view.View>(R.id.snackbar_positive)!!.performClick()
        idle()
        // Exactly one result, true, shows that the positive button reported once.
        assertEquals(listOf(true), results)
    }

    @Test
    fun thePremiumPurchaseIsRefusedAndPremiumStaysOff() {
        val main = open()
        BillingManager.INSTANCE.showPremiumDialog(main)
        idle()
        // single() checks that exactly one premium offer is open.
        val offer = main.supportFragmentManager.fragments.filterIsInstance<BuyPremiumDialogFragment>().single().dialog as AlertDialog

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Pressing buy in this environment ends in the refusal toast, and premium stays off.
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast())
        assertFalse(PremiumPreferences(app).isPremium())
    }

    @Test
    fun aPurchaseNeedsBillingReady() {
        val main = open()
        var launched = false
        // A provider that reports itself not initialized and records whether a purchase was
        // launched.
        val notReady = object : BillingProvider {
            override fun isInitialized() = false
            override fun launchPurchaseFlow(activity: androidx.fragment.app.FragmentActivity, basePlanId: String) {
                launched = true
            }
        }

        BillingManager.INSTANCE.launchPurchase(notReady, main, "premium")
        // launchPurchase checks isInitialized first, so the flow is never started and a toast says
        // why.
        assertFalse(launched)
        assertEquals("Billing not initialized", ShadowToast.getTextOfLatestToast())
    }
}
