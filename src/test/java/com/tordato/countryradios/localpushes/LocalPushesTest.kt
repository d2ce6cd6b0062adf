/*
 * Tests the local push pipeline: scheduling from a spec, posting when an alarm fires, logging the
 * tap and dismiss, and rescheduling after a boot. The spec comes from remote config, which
 * useRemoteSpec points at a temporary JSON file. Scheduled pushes live as rows in
 * LocalPushScheduledAlarmDatabase and as alarms in AlarmManager. The database singleton is cleared
 * before each test, and the remote-config file property is cleared after each one. Asynchronous
 * work is awaited by polling the main looper with await.
 */
package com.tordato.countryradios.localpushes

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmDatabase
import com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmEntity
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.screens.splash.SplashActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LocalPushesTest {
    /**
     * Getters, so each test reads the current application and a DAO on the database opened for
     * that test.
     */
    private val app get() = CountryRadiosApplication.instance
    private val dao get() = LocalPushScheduledAlarmDatabase.getDatabase(app).scheduledAlarmDao()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Tries up to 200 times, each time idling the main looper, then reading, then sleeping 25 ms,
     * about five seconds in all; it returns the first non-null read.
     */
    private fun <T : Any> await(what: String, read: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(25)
        }
        fail("timed out waiting for $what")
        // fail already throws, so this line is never reached; it only gives the function an end of
        // type T.
        throw AssertionError()
    }

    /**
     * Reduces each row to "category:days:offset", for example "PLAY_RADIO_LESS_THAN_1:3:10", so a
     * set comparison ignores order and ids.
     */
    private fun alarms() = runBlocking { dao.getAllAlarms() }.map { "${it.categoryKey}:${it.daysAfterFirstOpen}:${it.offsetMinutes}" }.toSet()

    /**
     * Wraps the spec under the LOCAL_PUSHES key in a temp file, names the file in the system
     * property, then fetches, activates and refreshes in that order so the app's config holds the
     * new spec.
     */
    private fun useRemoteSpec(json: String) {
        val file = File.createTempFile("remote-config", ".json").apply { writeText("{\"LOCAL_PUSHES\": $json}") }
        System.setProperty("firebase.remoteconfig.values", file.path)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        app.remoteConfig.refreshAll()
    }

    @Before
    fun forgetEarlierDatabases() {
        // Each test has its own application files, so a database that an earlier test opened goes.
        LocalPushScheduledAlarmDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun restoreRemoteConfig() {
        System.clearProperty("firebase.remoteconfig.values")
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    @Test
    fun comingToTheForegroundSchedulesTheDefaultSpecOfANewUser() {
        Robolectric.buildActivity(Activity::class.java).setup()
        // The default spec for a new user is three PLAY_RADIO_LESS_THAN_1 pushes on days 1, 2 and
        // 4 at offset -15, plus one CHURNED_7_DAYS_OR_MORE push on day 32.
        val expected = setOf("PLAY_RADIO_LESS_THAN_1:1:-15", "PLAY_RADIO_LESS_THAN_1:2:-15", "PLAY_RADIO_LESS_THAN_1:4:-15", "CHURNED_7_DAYS_OR_MORE:32:0")
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The rows are stored before their alarms are set.
        await("default alarms") { alarms().takeIf { it == expected && alarmManager.scheduledAlarms.size == 4 } }
        assertTrue(notifications.notificationChannels.any { it.id == "CID_SUGGESTIONS" })
    }

    @Test
    fun aRemoteSpecIsScheduledAndAnOutdatedAlarmCancelled() = runBlocking {
        // A day-9 row that the spec below does not contain, with the request code the scheduler
        // would give it.
        val outdated = LocalPushScheduledAlarmEntity("PLAY_RADIO_LESS_THAN_1", 9, 0, LocalPushAlarmScheduler.requestCode(0, 9, 0))
        dao.insert(outdated)
        useRemoteSpec(SPEC)
        LocalPushNotificationCoordinator.onAppForegrounded(app)
        // Only the spec's day-3, offset-10 entry remains, so the day-9 row was removed.
        assertEquals(setOf("PLAY_RADIO_LESS_THAN_1:3:10"), alarms())
    }

    @Test
    fun aFiredAlarmPostsThePushWithItsMacrosAndItsTapAndDismissAreLogged() {
        // The user played the catalogue's Radio Punto.
        app.database.database.execSQL("UPDATE playable SET last_played = ? WHERE id = ?", arrayOf<Any>(1, 1003))
        val station = PlayableRecord.findById(app.database, 1003)!!
        app.usageStore.setLastPlayableId(station)
        useRemoteSpec(SPEC)
        // The row the show intent matches; it is marked delivered once the push posts.
        runBlocking { dao.insert(LocalPushScheduledAlarmEntity("PLAY_RADIO_LESS_THAN_1", 3, 10, 0)) }
        ShadowLog.clear()

        app.sendBroadcast(LocalPushNotificationReceiver.buildShowIntent(app, "PLAY_RADIO_LESS_THAN_1", 3, 10))
        val posted = await("the local push") { notifications.allNotifications.firstOrNull() }
        // The title macro "Back to {last_played_station}?" becomes "Back to Radio Punto?".
        assertEquals("Back to Radio Punto?", posted.extras.getString("android.title"))
        assertTrue(runBlocking { dao.getAllAlarms() }.single().delivered)

        // The tap opens SplashActivity with the playable link for "station:1003".
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, open.component!!.className)
        assertEquals(AppLinkParser.buildPlayableUri("station:1003"), open.data)
        Robolectric.buildActivity(SplashActivity::class.java, open).setup()
        await("the click event") { logged("CLICKED") }

        // Sending the delete intent stands for the user dismissing the push.
        posted.deleteIntent.send()
        await("the dismiss event") { logged("DISMISSED") }
    }

    @Test
    fun aBootReschedulesThePendingAlarms() {
        runBlocking { LocalPushNotificationCoordinator.onAppForegrounded(app) }
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Takes every scheduled alarm off the shadow AlarmManager, so the alarms found later must
        // come from the boot broadcast.
        alarmManager.scheduledAlarms.toList().forEach { alarmManager.getNextScheduledAlarm() }
        // Creates an empty mytuner.db at the app's database path before the boot broadcast is
        // sent.
        app.getDatabasePath("mytuner.db").apply { parentFile?.mkdirs(); createNewFile() }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, LocalPushNotificationReceiver::class.java))
        // The boot broadcast sets the four default alarms again.
        await("re-scheduled alarms") { alarmManager.scheduledAlarms.size.takeIf { it == 4 } }
    }

    /**
     * Finds a Firebase log line naming LOCAL_PUSH, the action, the category and
     * "days=3,offset=10", so only this push's events match.
     */
    private fun logged(action: String) = ShadowLog.getLogsForTag("FirebaseAnalytics")
        .firstOrNull { it.msg.contains("LOCAL_PUSH") && it.msg.contains(action) && it.msg.contains("PLAY_RADIO_LESS_THAN_1") && it.msg.contains("days=3,offset=10") }

    private companion object {
        /**
         * One day-3, offset-10 entry with a single push whose title and playable both use
         * {last_played_station}.
         */
        const val SPEC = """{"schema_version": 1, "PLAY_RADIO_LESS_THAN_1": [{"days_after_first_open": 3, "offset_minutes": 10,
            "pushes": [{"title": "Back to {last_played_station}?", "content": "It is on air now.", "playable": "{last_played_station}"}]}]}"""
    }
}
