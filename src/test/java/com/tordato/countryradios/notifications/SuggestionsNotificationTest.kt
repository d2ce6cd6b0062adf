/*
 * Tests the suggestions notification with id 1110, which goes up when an alarm set on going to the
 * background fires. goToBackgroundAndFireTheAlarm sets up the Picasso provider and moves an
 * activity to the background. It then fires the only alarm aimed at AppNotificationsAlarmReceiver
 * and idles for a fixed two seconds. The first test plays two stations and checks the order of the
 * four slots, the header, and what a slot tap opens, cancels, logs and plays. The second test uses
 * a country with too few stations and checks that nothing is posted.
 */
package com.tordato.countryradios.notifications

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.widget.FrameLayout
import android.widget.TextView
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.SessionHost
import com.garlano.ituner.preference.AppPreferences
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.tordato.countryradios.AppStart
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionHost.Session::class, SessionHost.Controller::class, SessionHost.Transport::class])
class SuggestionsNotificationTest {
    private val app get() = CountryRadiosApplication.instance
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Goes to the background, then fires the alarm that this set. */
    private fun goToBackgroundAndFireTheAlarm() {
        // The host's part: the system creates the manifest's providers before the app runs.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.tordato.radios.gt.com.squareup.picasso")
        // Pausing and stopping the activity sends the app to the background, which sets the
        // suggestions alarm.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        // single throws unless exactly one alarm targets AppNotificationsAlarmReceiver.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.component?.className == AppNotificationsAlarmReceiver::class.java.name }
        alarm.operation!!.send()
        // Idles for a fixed 100 rounds of 20 ms with no early exit, so work queued after the alarm
        // gets about two seconds.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun posted(): Notification? = notifications.getNotification(1110)

    @Test
    fun theAlarmShowsTheTwoPlayedStationsThenTheCountrysAndASlotTapOpensTheSplashWithItsPosition() {
        val session = MediaControllerCompat(app, AppStart.hostComponents().sessionToken!!)
        // Plays 1004 then 1003, so 1003 is the more recent and takes the first slot.
        for (id in listOf(1004, 1003)) {
            session.transportControls.playFromMediaId("station:$id", null)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5) // the next play is the more recent
        }
        goToBackgroundAndFireTheAlarm()

        // fail throws, so the let { return } only gives the elvis branch a type.
        val notification = posted() ?: fail("no suggestions notification").let { return }
        // Inflates the expanded RemoteViews into a FrameLayout so the slot texts can be read and
        // clicked.
        val big = notification.bigContentView.apply(app, FrameLayout(app))
        val titles = listOf(R.id.suggestion1Title, R.id.suggestion2Title, R.id.suggestion3Title, R.id.suggestion4Title)
            .map { big.findViewById<TextView>(it)!!.text.toString() }
        // The header counts the stations of the app that its package names.
        assertEquals("More than 500 stations", big.findViewById<TextView>(R.id.suggestionsHeaderText)!!.text.toString())
        // The played stations come first, most recent first: Radio Punto (1003), then Stereo Cien
        // (1004).
        assertEquals(listOf("Radio Punto", "Stereo Cien"), titles.take(2))
        val others = PlayableRecord.findByCountry(app.database, "GT", 100).map { it.title } - titles.take(2).toSet()
        // Slots 3 and 4 must be two different GT stations outside the played pair.
        assertTrue(titles.toString(), titles.drop(2).distinct().size == 2 && others.containsAll(titles.drop(2)))

        big.findViewById<android.view.View>(R.id.suggestion2Container)!!.performClick()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        // Slot 2 carries position 2 and the link for "station:1004".
        assertEquals(2, tap.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0))
        assertEquals(AppLinkParser.buildPlayableUri("station:1004"), tap.data)
        ShadowLog.clear()
        Robolectric.buildActivity(SplashActivity::class.java, tap).setup()
        // Opening the splash from the tap cancels the notification and logs
        // NOTIF_SUGGESTED_PLAY_2.
        assertNull(posted())
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("NOTIF_SUGGESTED_PLAY_2") })
        // The splash hands the link on to the main screen, which plays it.
        Robolectric.buildActivity(MainActivity::class.java, Intent(tap).setClass(app, MainActivity::class.java)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("station:1004", MediaService2.playingMediaId)
    }

    @Test
    fun withFewerThanFourStationsToSuggestNothingIsPosted() {
        // An app of a country with one station in the catalogue, and nothing played yet.
        AppPreferences.applyConfig("""{"country":"CR"}""")
        goToBackgroundAndFireTheAlarm()
        assertNull(posted())
    }
}
