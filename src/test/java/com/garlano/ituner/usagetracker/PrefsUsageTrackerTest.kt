/*
 * Checks a preference-backed usage tracker on the Robolectric application. The first launch time,
 * the daily streak and the rating-prompt flag each keep their own value although other setters run
 * between them. The last session time is kept in seconds.
 */
package com.garlano.ituner.usagetracker

import com.garlano.ituner.AppServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each counter keeps its own key. */
@RunWith(RobolectricTestRunner::class)
class PrefsUsageTrackerTest {
    /**
     * One day in milliseconds, the unit that recordSessionStart takes.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun firstLaunchStreakAndRatingPromptHaveTheirOwnKeys() {
        val usage = PrefsUsageTracker(AppServices.instance)
        val first = 1_700_000_000_000L
        usage.recordSessionStart(first)
        usage.setTrackedItem(42, "Radio")
        usage.setSavedCount(7)
        usage.recordSessionStart(first + 1000)
        assertEquals(first, usage.getFirstLaunchTime())
        // Two starts a second apart on the same day leave the streak at 1, and the first start
        // time is kept rather than overwritten.
        assertEquals(1, usage.getDailyStreak())

        usage.recordSessionStart(first + day)
        assertEquals(2, usage.getDailyStreak())
        usage.recordSessionStart(first + 3 * day)
        // A gap of two days, from day 1 to day 3, starts the streak over at 1.
        assertEquals(1, usage.getDailyStreak())

        assertFalse(usage.isRatingPromptShown())
        usage.lastPromptLaunch = usage.launchCount
        // The prompt counts as shown once the launch of the last prompt equals the current launch
        // count.
        assertTrue(usage.isRatingPromptShown())
    }

    @Test
    fun theLastSessionTimeIsInEpochSeconds() {
        val usage = PrefsUsageTracker(AppServices.instance)
        usage.incrementSession()
        // Compared in seconds, with 5 s of slack for the time between the call and the check.
        assertEquals(System.currentTimeMillis() / 1000.0, usage.getLastSessionTime().toDouble(), 5.0)
    }
}
