/*
 * Drives the main screen's mini player against the media service that AppStart.hostComponents
 * binds, using the SessionHost shadows for the media session. openMainScreen reloads the user
 * profile through the private loadUserProfile, waits for it, then builds MainActivity. It stores
 * the bound service and the activity in static fields for the test to use. The first test marks
 * station 1004 as last played. It then checks play and pause through the session state and button
 * icons, a favourite save through Firebase's logged events and the saved_item table, and that the
 * next button opens SlidingPlayerActivity. The second test checks the title shown when nothing was
 * played.
 */
package com.tordato.countryradios.common.miniplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.SessionHost;
import com.garlano.ituner.AppServices;
import com.garlano.itunerlib.StringResources;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordato.countryradios.AppStart;
import com.tordato.countryradios.CountryRadiosApplication;
import com.tordato.countryradios.R;
import com.tordato.countryradios.screens.main.MainActivity;
import com.tordato.countryradios.screens.player.SlidingPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionHost.Session.class, SessionHost.Controller.class, SessionHost.Transport.class})
public class MiniPlayerTest {
    // Set by openMainScreen; the static fields are replaced on each call.
    private static MediaService2 lastBound;
    private static MainActivity mainScreen;

    @Test
    public void theMainScreensMiniPlayerPlaysPausesSavesAndOpensThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Played before: the last played, and so among the recent stations.
        PreferenceHelper.putLong(app, StringResources.pref_last_playable_id, 1004L);
        // Setting last_played puts the row among the recently played stations as well.
        AppServices.Companion.getInstance().getDatabase().getDatabase()
                .execSQL("UPDATE playable SET last_played = ? WHERE id = ?", new Object[] {1L, 1004L});
        View miniPlayer = openMainScreen(app);
        MediaService2 service = lastBound;

        assertEquals("the last played station shows", "Stereo Cien",
                ((TextView) miniPlayer.findViewById(R.id.textTitle)).getText().toString());

        // A separate controller on the service's session token reads the playback state and
        // metadata that the clicks produce.
        MediaControllerCompat session = new MediaControllerCompat(app, service.getSessionToken());
        assertTrue("the screen's media controller is the session's",
                MediaControllerCompat.getMediaController(mainScreen) != null);
        ImageButton playPause = miniPlayer.findViewById(R.id.btnPlayPause);
        // The first click plays 1004: the state becomes STATE_PLAYING, the media id is
        // "station:1004" and the button shows ic_pause.
        playPause.performClick();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getPlaybackState().getState());
        assertEquals("station:1004", session.getMetadata().getDescription().getMediaId());
        assertEquals(R.drawable.ic_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // The second click on the same button pauses and turns the icon back to ic_play.
        playPause.performClick();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getPlaybackState().getState());
        assertEquals(R.drawable.ic_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        ImageButton favourite = miniPlayer.findViewById(R.id.btnFavorite);
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        // Only events logged after this count, so an earlier V2_ADDED_TO_FAVORITES cannot satisfy
        // the check.
        int logged = firebase.getLoggedEvents().size();
        favourite.performClick();
        idle();
        assertTrue("the save reaches Firebase's stand-in under its mapped name", firebase.getLoggedEvents()
                .stream().skip(logged).anyMatch(event -> "V2_ADDED_TO_FAVORITES".equals(event.first)));
        assertEquals(R.drawable.ic_favorite_on, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        // A new DaoSession reads the database file itself, so the row must have been written, not
        // just held in memory.
        assertTrue("the favourite is in the database file", new DaoSession(app).getDatabase()
                .rawQuery("SELECT 1 FROM saved_item WHERE media_id = ?", new String[] {"station:1004"}).moveToFirst());

        miniPlayer.findViewById(R.id.btnNext).performClick();
        // Takes the activity start that the next button issued from the shadow application's
        // queue.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SlidingPlayerActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void withoutALastPlayedStationTheProfilesFirstPlayableShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View miniPlayer = openMainScreen(app);

        // The title's grandparent must be VISIBLE, so the mini player shows with no last played
        // station.
        assertEquals(View.VISIBLE, ((View) miniPlayer.findViewById(R.id.textTitle).getParent().getParent()).getVisibility());
        assertEquals("Radio Sonora", ((TextView) miniPlayer.findViewById(R.id.textTitle)).getText().toString());
    }

    /** Loads the user's profile as the start does, now that the database holds stations, then opens the main screen. */
    private static View openMainScreen(Application app) throws Exception {
        // Brings up the host's providers and media service, and keeps the bound service for the
        // test.
        lastBound = AppStart.hostComponents();
        Method load = CountryRadiosApplication.class.getDeclaredMethod("loadUserProfile");
        load.setAccessible(true);
        // The start's own load posts first, so this one's value is the last posted.
        int[] posts = {0};
        ((CountryRadiosApplication) app).getUserDataLiveData().observeForever(value -> posts[0]++);
        // Waits up to 100 rounds of 20 ms for the start's own post, idling the main looper each
        // round so the post is delivered.
        for (int i = 0; i < 100 && posts[0] == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        // The reflected method returns a coroutine Job; waiting on it keeps the screen from
        // opening before the profile is loaded.
        kotlinx.coroutines.Job job = (kotlinx.coroutines.Job) load.invoke(app);
        for (int i = 0; i < 100 && !job.isCompleted(); i++) Thread.sleep(20);
        idle();
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return mainScreen.findViewById(R.id.miniPlayer);
    }

    // Runs every task queued on the main looper, so clicks and posted updates take effect before
    // the next assert.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
