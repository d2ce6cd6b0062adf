/*
 * Opens the main activity, switches the bottom navigation to the world tab and checks the station
 * titles in order and their location lines, then clicks one station and waits until the media
 * service reports it playing. Titles come from the adapter's items, while the location texts and
 * the click target come from laid-out child views.
 */
package com.tordato.countryradios.screens.world

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.SessionHost
import com.garlano.ituner.media.service2.SessionHost.settle
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.ActionIds
import com.tordato.countryradios.AppStart
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.BaseItemAdapter
import com.tordato.countryradios.base.adapters.utils.ListItem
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
class WorldFragmentTest {
    @Test
    fun theWorldTabListsOtherCountriesStationsWithTheirCountryAndOnePlays() {
        AppStart.hostComponents()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // Setting selectedItemId selects the world tab; the settle() after it lets the tab's list
        // fill.
        main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = ActionIds.bottomMenuWorld
        settle()
        val list = main.requireViewById<RecyclerView>(R.id.recyclerView)
        // Only station items whose item is a MediaItem give a title; every other row maps to null
        // and is dropped.
        val titles = (list.adapter as BaseItemAdapter).items().mapNotNull { ((it as? ListItem.StationListItem)?.item as? MediaItem)?.title }
        assertEquals(listOf("Pura Vida Radio", "Catracha FM", "Onda Norteña", "Mexicana Stereo", "Radio Bahía", "Radio Cuscatlán"), titles)
        val texts = AppStart.texts(list)
        assertTrue(texts.toString(), texts.containsAll(listOf("San José, Costa Rica", "Tegucigalpa, Honduras")))

        (0 until list.childCount).map { list.getChildAt(it) }.first { "Catracha FM" in AppStart.texts(it) }.performClick()
        // Up to 50 extra settles, each skipped once the playing id is "station:3003"; the settle
        // after the loop runs once more either way.
        for (i in 0 until 50) if (MediaService2.playingMediaId != "station:3003") settle()
        settle()
        assertEquals("station:3003", MediaService2.playingMediaId)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, MediaControllerCompat.getMediaController(main).playbackState.state)
    }
}
