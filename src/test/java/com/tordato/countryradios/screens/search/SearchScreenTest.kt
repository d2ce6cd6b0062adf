/*
 * Drives the main activity under Robolectric from the header title to the search screen, runs a
 * query, follows "see all" to the full results list, switches the listing type and plays the first
 * row. Each UI step is followed by settle() so that posted work runs before the next assertion,
 * and navigation is checked through the NavHostFragment's controller. The last checks read the
 * database's recent-play record and the media controller's playback state, which go through the
 * SessionHost shadows named in the Config.
 */
package com.tordato.countryradios.screens.search

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.AppServices
import com.garlano.ituner.media.service2.SessionHost
import com.garlano.ituner.media.service2.SessionHost.settle
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.tordato.countryradios.AppStart
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeStore
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionHost.Session::class, SessionHost.Controller::class, SessionHost.Transport::class])
class SearchScreenTest {
    @Test
    fun aQueryShowsTheStationsAndPodcastsAndSeeAllOpensTheListThatPlays() {
        // Runs before the activity is built, as in each test here that uses it.
        AppStart.hostComponents()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).navController

        activity.requireViewById<View>(R.id.mainHeader).requireViewById<View>(R.id.titleText).performClick()
        settle()
        assertEquals(R.id.searchFragment, navController.currentDestination?.id)

        activity.requireViewById<EditText>(R.id.searchField).setText("jazz")
        // A keyboard's unspecified action comes without a key event.
        activity.requireViewById<EditText>(R.id.searchField).onEditorAction(EditorInfo.IME_NULL)
        // Results arrive over several settles, so this polls up to 100 times and stops once the
        // podcast title is on screen; texts keeps the last snapshot for the failure message.
        var texts = emptyList<String>()
        for (i in 0 until 100) {
            settle()
            texts = AppStart.texts(activity.window.decorView)
            if ("Jazz Stories" in texts) break
        }
        assertTrue(texts.toString(), texts.containsAll(listOf("Jazz Nocturno FM", "Jazz Stories")))

        activity.requireViewById<View>(R.id.searchResultsPrimary).requireViewById<View>(R.id.seeAllButton).performClick()
        settle()
        assertEquals(R.id.searchResultsFullFragment, navController.currentDestination?.id)
        val list = activity.requireViewById<RecyclerView>(R.id.rvResults)
        // One station; the list may also hold a native ad row.
        assertEquals(1, (list.adapter as com.tordato.countryradios.base.adapters.BaseItemAdapter).items().count { it is com.tordato.countryradios.base.adapters.utils.ListItem.StationListItem })

        // The type selector's skip button is expected to store GRID as the listing type for this
        // activity's context.
        activity.requireViewById<View>(R.id.listTypeSelector).requireViewById<View>(R.id.skipButton).performClick()
        settle()
        assertEquals(ListingType.GRID, ListingTypeStore.getListingType(activity))

        // The row at adapter position 0 is clicked after the switch to the grid; !! fails the test
        // if that position has no view holder.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        // findRecent with a limit of 1 must return exactly one record, since single() throws on
        // zero or more than one.
        assertEquals("the played station is the last played", 1005L,
            PlayableRecord.findRecent(AppServices.instance.database, 1).single().objectId)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, MediaControllerCompat.getMediaController(activity).playbackState.state)
    }
}
