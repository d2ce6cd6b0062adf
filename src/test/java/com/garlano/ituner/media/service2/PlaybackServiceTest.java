/*
 * Drives the playback service through the same MediaServiceConnection a screen uses, with the
 * SessionHost shadow classes installed. Before each test, the service comes from
 * AppStart.hostComponents(). The connection is then made, and the main looper is idled so the
 * controller exists. Each test sends transport commands, idles, and checks the session's playback
 * state. It also checks what reached analytics, the saved_item table, notifications and alarms.
 * Stations are addressed by media ids of the form station:<id>.
 */
package com.garlano.ituner.media.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.preference.PreferenceManager;

import com.garlano.ituner.AppServices;
import com.garlano.ituner.media.service2.connection.MediaServiceConnection;
import com.garlano.ituner.repositories.ContentRepository;
import com.garlano.ituner.utils.SleepTimer;
import com.garlano.mytuner.dataprovider.api.ApiClient;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.standin.RadioApiServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordato.countryradios.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionHost.Session.class, SessionHost.Controller.class, SessionHost.Transport.class})
public class PlaybackServiceTest {
    // Set in connect() before each test.
    private Application app;
    private MediaService2 service;
    private MediaControllerCompat controller;

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The service instance kept here is called directly in the sleep-timer test to run the
        // stop command.
        service = AppStart.hostComponents();
        MediaServiceConnection connection = new MediaServiceConnection(app, MediaService2.class);
        // The connection is complete only after the looper idles, so the controller is read after
        // idle().
        connection.connect();
        idle();
        controller = connection.getMediaController();
        assertNotNull("the screen's connection reaches the service's session", controller);
    }

    /** The play events that reached Firebase's stand-in after the first {@code from}: name and station id or internet flag. */
    private List<String> playEvents(int from) {
        // Each entry shows STATION_ID if present, otherwise HAS_INTERNET. When neither is there
        // the name is followed by just a space.
        return FirebaseAnalytics.getInstance(app).getLoggedEvents().stream().skip(from)
                .filter(event -> event.first.equals("PLAYED_STATION") || event.first.startsWith("V3_RADIO_PLAY"))
                .map(event -> event.first + " " + event.second.getString("STATION_ID", event.second.getString("HAS_INTERNET", "")))
                .collect(Collectors.toList());
    }

    @Test
    public void playPauseAndResumeSwitchTheSessionState() {
        // Counts the events logged so far, so only this test's events are read.
        int logged = FirebaseAnalytics.getInstance(app).getLoggedEvents().size();
        controller.getTransportControls().playFromMediaId("station:1001", new Bundle());
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        // Playing logs PLAYED_STATION with the station id, then a success event with neither
        // parameter.
        assertEquals(List.of("PLAYED_STATION 1001", "V3_RADIO_PLAY_SUCCESS "), playEvents(logged));
        // The ZAPPINGS_PER_MONTH user property holds the usage store's today total as text.
        assertEquals("this month's zappings", String.valueOf(AppServices.Companion.getInstance().getUsageStore().getTodayTotal()),
                FirebaseAnalytics.getInstance(app).getUserProperties().get("ZAPPINGS_PER_MONTH"));
        assertEquals("Radio Sonora", controller.getMetadata().getDescription().getTitle().toString());
        // Playing also stores the station as last played in ContentRepository.
        assertEquals("the played station is the last played", "station:1001",
                new ContentRepository().getLastPlayed().getMediaItem().getMediaID());

        controller.getTransportControls().pause();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());

        // play with no media id resumes the paused station.
        controller.getTransportControls().play();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
    }

    @Test
    public void aStationNotStoredGivesError() {
        // Station 99 is not stored, so playback ends in the error state; null extras are accepted
        // as well as an empty Bundle.
        controller.getTransportControls().playFromMediaId("station:99", null);
        idle();
        assertEquals(PlaybackStateCompat.STATE_ERROR, controller.getPlaybackState().getState());
    }

    @Test
    public void aStreamThatCantBeOpenedEndsInError() {
        // The radio API's server fails: the station's stream doesn't answer.
        RadioApiServer failing = new RadioApiServer().start();
        // A second RadioApiServer is set to fail and the API client is pointed at it, so opening
        // the stream fails.
        failing.setFailing(true);
        ApiClient.setBaseUrl(failing.getBaseUrl());
        int logged = FirebaseAnalytics.getInstance(app).getLoggedEvents().size();
        controller.getTransportControls().playFromMediaId("station:1001", null);
        idle();
        assertEquals(PlaybackStateCompat.STATE_ERROR, controller.getPlaybackState().getState());
        // The failure event carries HAS_INTERNET true.
        assertEquals("the device is online", List.of("PLAYED_STATION 1001", "V3_RADIO_PLAY_FAILED true"), playEvents(logged));
        failing.stop();
    }

    @Test
    public void aHeartRatingIsStoredAndSurvivesARestart() {
        controller.getTransportControls().playFromMediaId("station:1001", null);
        idle();
        // A true heart rating saves the station in saved_item, and a false one removes it.
        controller.getTransportControls().setRating(RatingCompat.newHeartRating(true));
        idle();
        // A new DaoSession reads the database, so the check sees what was written rather than what
        // one session held.
        assertTrue(new DaoSession(app).getDatabase()
                .rawQuery("SELECT 1 FROM saved_item WHERE media_id = ?", new String[] {"station:1001"}).moveToFirst());

        controller.getTransportControls().setRating(RatingCompat.newHeartRating(false));
        idle();
        assertFalse(new DaoSession(app).getDatabase()
                .rawQuery("SELECT 1 FROM saved_item WHERE media_id = ?", new String[] {"station:1001"}).moveToFirst());
    }

    @Test
    public void theSleepTimersAlarmStopsPlayback() throws Exception {
        controller.getTransportControls().playFromMediaId("station:1001", null);
        idle();
        // Exact alarms are allowed so the timer can schedule its alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The timer ends 900 000 ms, 15 minutes, from now.
        SleepTimer.INSTANCE.startSleepTimer(app, PreferenceManager.getDefaultSharedPreferences(app), System.currentTimeMillis() + 900_000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The running timer shows notification id 3.
        assertNotNull(shadowOf(notifications).getNotification(3));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);

        // Firing the alarm's PendingIntent starts services by intent.
        alarm.operation.send();
        idle();
        // Started services are recorded, not run, so each recorded intent is drained and only stop
        // intents are handed to the service's onStartCommand.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (MediaService2.ACTION_STOP.equals(started.getAction())) service.onStartCommand(started, 0, 1);
        }
        idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());
        assertNull("the timer's notification is gone", shadowOf(notifications).getNotification(3));
    }

    // Runs everything due on the main looper without moving the clock.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
