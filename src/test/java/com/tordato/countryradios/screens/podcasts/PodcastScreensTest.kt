/*
 * Checks the podcast screens in the main activity under Robolectric: the podcasts tab's top list,
 * a podcast's detail with episodes that play, a podcast opened from search, and the empty text
 * when the radio API is unreachable. waitForTitle settles the session host until the current
 * list's adapter holds a given title, then returns all station-item titles in order. Navigation
 * and playback are read through the nav controller, the media session, the usage store and
 * Firebase Analytics' logged events.
 */
package com.tordato.countryradios.screens.podcasts

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.AppServices
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.SessionHost
import com.garlano.ituner.media.service2.SessionHost.settle
import com.google.firebase.analytics.FirebaseAnalytics
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.ActionIds
import com.tordato.countryradios.AppStart
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.BaseItemAdapter
import com.tordato.countryradios.base.adapters.utils.ListItem
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall screen, so that every row of the lists is laid out.
@Config(qualifiers = "h1600dp", shadows = [SessionHost.Session::class, SessionHost.Controller::class, SessionHost.Transport::class])
class PodcastScreensTest {
    /** The titles that the screen's list holds once it shows the title, in their order. */
    private fun MainActivity.waitForTitle(title: String): List<String> {
        // Settles up to 100 times and skips rounds where no list is attached. If the title never
        // appears, it returns the last titles read, so the caller's assertEquals fails with the
        // actual list.
        var titles = emptyList<String>()
        for (i in 0 until 100) {
            settle()
            val list = findViewById<RecyclerView>(R.id.recyclerView) ?: continue
            titles = (list.adapter as BaseItemAdapter).items().mapNotNull { ((it as? ListItem.StationListItem)?.item as? MediaItem)?.title }
            if (title in titles) break
        }
        return titles
    }

    /**
     * Null before the nav controller has a destination.
     */
    private fun MainActivity.destination() =
        (supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).navController.currentDestination?.id

    /** Taps the row that shows the text. */
    private fun RecyclerView.tap(text: String) =
        (0 until childCount).map { getChildAt(it) }.first { text in AppStart.texts(it) }.performClick()

    private fun open(): MainActivity {
        // Host components are registered per open because this class has no Before step.
        AppStart.hostComponents()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
    }

    @Test
    fun thePodcastsTabListsTheTopPodcastsAndOneOpensWithItsEpisodesThatPlay() {
        val main = open()
        main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = ActionIds.bottomMenuPodcasts
        assertEquals(listOf("Noticias de la Tarde", "Jazz Stories", "Futbol Hoy"), main.waitForTitle("Futbol Hoy"))

        main.requireViewById<RecyclerView>(R.id.recyclerView).tap("Jazz Stories")
        // The detail list starts with the podcast itself, followed by its episodes in order.
        assertEquals(listOf("Jazz Stories", "The Night Coltrane Played Antigua", "Blue Notes from the Lake"), main.waitForTitle("Blue Notes from the Lake"))
        assertEquals(R.id.podcastDetailFragment, main.destination())
        assertTrue(AppStart.texts(main.window.decorView).containsAll(listOf("Jazz Stories", "Night Owl Media")))

        // An episode plays through the playback service, as a podcast play.
        val logged = FirebaseAnalytics.getInstance(main).loggedEvents.size
        main.requireViewById<RecyclerView>(R.id.recyclerView).tap("The Night Coltrane Played Antigua")
        // Settles up to 50 times while the episode is not yet the playing media.
        for (i in 0 until 50) if (MediaService2.playingMediaId != "episode:3003") settle()
        settle()
        assertEquals(PlaybackStateCompat.STATE_PLAYING, MediaControllerCompat.getMediaController(main).playbackState.state)
        assertEquals("episode:3003", MediaService2.playingMediaId)
        // The episode play is counted as one podcast play in the usage store.
        assertEquals(1L, AppServices.instance.usageStore.getPodcastPlays())
        assertTrue(FirebaseAnalytics.getInstance(main).loggedEvents.drop(logged).any { it.first == "V3_PODCAST_PLAY_SUCCESS" })
    }

    @Test
    fun aPodcastOpenedFromSearchShowsItsEpisodes() {
        val main = open()
        // Tapping the header's title opens search.
        main.requireViewById<View>(R.id.mainHeader).requireViewById<View>(R.id.titleText).performClick()
        settle()
        main.requireViewById<EditText>(R.id.searchField).setText("futbol")
        // Settles up to 100 times until the result text appears anywhere in the window.
        for (i in 0 until 100) if ("Futbol Hoy" !in AppStart.texts(main.window.decorView)) settle()
        // The podcast result is in the secondary results' content list.
        main.requireViewById<View>(R.id.searchResultsSecondary).requireViewById<RecyclerView>(R.id.contentList).tap("Futbol Hoy")
        assertEquals(listOf("Futbol Hoy", "La jornada del domingo"), main.waitForTitle("La jornada del domingo"))
        assertEquals(R.id.podcastDetailFragment, main.destination())
    }

    @Test
    fun withoutTheRadioApiThePodcastsTabShowsItsEmptyText() {
        val main = open()
        val baseUrl = ApiClient.baseUrl
        // An empty base URL makes the tab's request fail. It is restored before the assert, so
        // later tests keep the working URL even if the check fails.
        ApiClient.baseUrl = ""
        main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = ActionIds.bottomMenuPodcasts
        settle()
        ApiClient.baseUrl = baseUrl
        assertTrue(main.requireViewById<TextView>(R.id.emptyText).run { isShown && text == main.getString(R.string.no_podcasts_found) })
    }
}
