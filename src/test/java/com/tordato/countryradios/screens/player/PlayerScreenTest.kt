/*
 * Opens the player screen the way a new user reaches it and checks its controls against the media
 * session and the player MREC ad slot. A new user's main activity autoplays its first station, the
 * mini player's next button starts SlidingPlayerActivity, and that intent is built into a real
 * activity. The local settle idles the main looper with short sleeps until a condition holds or
 * 100 rounds pass. Remote config and premium preferences are changed between openings within one
 * test, so each later openPlayer sees the earlier state.
 */
package com.tordato.countryradios.screens.player

import android.content.Context
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.FrameLayout
import com.garlano.coreprovider.preferences.PremiumPreferences
import com.garlano.ituner.AppServices
import com.garlano.ituner.media.service2.SessionHost
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.AppStart
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionHost.Session::class, SessionHost.Controller::class, SessionHost.Transport::class])
class PlayerScreenTest {
    @Before
    fun host() {
        AppStart.hostComponents()
    }

    /**
     * Up to 100 rounds of idling and 20 ms sleeps, about 2 s. With the default condition it never
     * returns early, so it always runs every round.
     */
    private fun settle(done: () -> Boolean = { false }) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /** A new user's main screen, which autoplays the first station, then the player screen that the mini player opens. */
    private fun openPlayer(): SlidingPlayerActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the autoplay has put the session into playing, so the player screen opens on
        // a playing station.
        settle { MediaControllerCompat.getMediaController(main)?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        main.requireViewById<View>(R.id.btnNext).performClick()
        // The mini player starts the player by intent, and Robolectric does not launch it, so the
        // test builds it from that recorded intent.
        return Robolectric.buildActivity(SlidingPlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            .also { settle() }
    }

    @Test
    fun itsPlayPauseAndFavouriteDriveTheSessionsStation() {
        val player = openPlayer()
        val session = MediaControllerCompat.getMediaController(player)
        player.requireViewById<View>(R.id.playerPlayPause).performClick()
        settle()
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.playbackState.state)
        // The icon's resource id shows that the button switched to play after pausing.
        assertEquals(R.drawable.ic_play, shadowOf(player.requireViewById<android.widget.ImageButton>(R.id.playerPlayPause).drawable).createdFromResId)

        player.requireViewById<View>(R.id.playerFavorite).performClick()
        settle()
        // Record 1001 is the autoplayed first station, so the favourite acts on the session's
        // station.
        assertTrue(ContentRepository().isSaved(PlayableRecord.findById(AppServices.instance.database, 1001)!!))
        assertEquals(R.drawable.ic_favorite_on, shadowOf(player.requireViewById<android.widget.ImageButton>(R.id.playerFavorite).drawable).createdFromResId)
    }

    @Test
    fun anMrecShowsWhileTheRemoteConfigEnablesItAndNoneWithPremium() {
        val mrec = openPlayer().requireViewById<FrameLayout>(R.id.mrecContainer)
        // The ad view is added asynchronously, so this waits until the container has a child.
        settle { mrec.childCount > 0 }
        assertEquals(View.VISIBLE, mrec.visibility)

        // Disabling the setting and refreshing before the next open makes that player leave its
        // MREC container empty.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("ENABLE_PLAYER_DETAIL_MREC" to false))
        CountryRadiosApplication.instance.remoteConfig.refresh()
        val disabled = openPlayer().requireViewById<FrameLayout>(R.id.mrecContainer)
        settle()
        assertEquals(0, disabled.childCount)

        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("ENABLE_PLAYER_DETAIL_MREC" to true))
        CountryRadiosApplication.instance.remoteConfig.refresh()
        // Sets premium straight in its preferences, with the setting turned back on, so only
        // premium can keep the slot empty.
        AppServices.instance.getSharedPreferences(PremiumPreferences.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(PremiumPreferences.KEY_PREMIUM, true).commit()
        val premium = openPlayer().requireViewById<FrameLayout>(R.id.mrecContainer)
        settle()
        assertEquals(0, premium.childCount)
    }
}
