/*
 * Checks what a session started from launch records, both in Firebase's analytics object and in
 * the usage store. The first test opens the launcher and compares the stored first-session
 * timestamp with the Firebase user property. The second test opens MainActivity twice, 31 minutes
 * apart on Robolectric's clock, and checks that the counters move on while the first-launch time
 * stays fixed. The package config routes the library's System.currentTimeMillis() calls through
 * that clock, so advancing the clock is what separates the two sessions.
 */
package com.tordato.countryradios.analytics

import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordato.countryradios.AppStart
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

/** A session started from the program's start, as Firebase's stand-in and the usage counters see it. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.garlano.ituner"]) // System.currentTimeMillis() there follows Robolectric's clock
class SessionAnalyticsTest {
    /**
     * A getter, so each access reads the application of the current test's sandbox.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CountryRadiosApplication

    @Test
    fun theStartsSessionReachesFirebaseWithTheFirstSessionsProperties() {
        val firebase = FirebaseAnalytics.getInstance(app)
        // Only events logged after this index count, so events from an earlier start in the same
        // process cannot satisfy the check.
        val before = firebase.loggedEvents.size

        AppStart.openLauncher()

        assertTrue(firebase.loggedEvents.drop(before).any { it.first == "FETCHED_REMOTE_CONFIG_DATA" })
        // A default of 0 means the key is missing, so the check below proves start-up wrote a
        // timestamp.
        val firstSession = PreferenceManager.getDefaultSharedPreferences(app).getLong("app_utils_first_session_timestamp", 0)
        assertTrue(firstSession > 0)
        // The user property carries the same number as a string, so a different or re-taken
        // timestamp would fail.
        assertEquals(firstSession.toString(), firebase.userProperties["FIRST_SESSION_TIMESTAMP"])
    }

    @Test
    fun theUsageCountersGrowAcrossTwoSessions() {
        AppStart.hostComponents()
        val usage = app.usageStore
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        val firstLaunch = usage.getFirstLaunchTime()
        val lastSession = usage.getLastSessionTime()
        val monthUsage = usage.getTodayTotal()

        first.pause().stop()
        // The 31-minute gap is enough for the next activity to count as a new session, so the
        // session count goes from 1 to 2.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31))
        val second = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(2, usage.getSessionCount())
        assertEquals(monthUsage + 1, usage.getTodayTotal())
        // The gap is compared with 31 * 60 = 1860, so the last-session times are kept in seconds.
        assertTrue(usage.getLastSessionTime() - lastSession >= 31 * 60)
        assertEquals(firstLaunch, usage.getFirstLaunchTime())
        // The session start moved on from the first launch, while the first-launch time itself
        // stays unchanged.
        assertTrue(usage.getSessionStart() > firstLaunch)
        // None left behind for a later theme change to recreate in this sandbox.
        first.destroy()
        second.pause().stop().destroy()
    }
}
