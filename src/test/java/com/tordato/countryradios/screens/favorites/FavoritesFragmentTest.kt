/*
 * Checks the favourites tab of the main screen under Robolectric. It starts empty with its empty
 * text shown. After a heart is tapped on the home, World and podcasts tabs, it lists three saved
 * rows, and tapping one of their hearts leaves two. The tab helper switches the bottom bar, then
 * keeps settling the session host until a row shows a heart or the empty text appears. The rows
 * helper counts the adapter's station items rather than the laid-out children, so the count does
 * not depend on layout.
 */
package com.tordato.countryradios.screens.favorites

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.media.service2.SessionHost
import com.garlano.ituner.media.service2.SessionHost.settle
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
class FavoritesFragmentTest {
    /** Opens the bottom bar's tab and returns the hearts of its rows once it lists something, or its list. */
    private fun MainActivity.tab(item: Int): RecyclerView {
        // Selecting the item through the bar runs the same navigation as a user's tap on that tab.
        requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = item
        settle()
        val list = requireViewById<RecyclerView>(R.id.recyclerView)
        // The list can fill after the first settle. This runs at most 50 more settles and stops as
        // soon as any laid-out row has a heart or the empty text is shown.
        for (i in 0 until 50) if (list.hearts().isEmpty() && !requireViewById<View>(R.id.emptyText).isShown) settle()
        return list
    }

    /**
     * Only children that are laid out are searched, and mapNotNull drops rows without a favourite
     * button, which is why the class asks for a tall screen.
     */
    private fun RecyclerView.hearts() = (0 until childCount).mapNotNull { getChildAt(it).findViewById<View>(R.id.favoriteButton) }

    /**
     * Header or ad rows are not counted, only station items.
     */
    private fun RecyclerView.rows() = (adapter as BaseItemAdapter).items().count { it is ListItem.StationListItem }

    @Test
    fun savedStationsAndAPodcastAreListedAndTheHeartRemovesOne() {
        AppStart.hostComponents()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the first start finish before the favourites tab is read, so its empty state is not
        // a half-loaded one.
        settle()
        assertEquals(0, main.tab(ActionIds.bottomMenuSecond).rows())
        assertTrue(main.requireViewById<View>(R.id.emptyText).isShown)

        // A station of the home tab (the one the first start played), one of World and a podcast.
        main.tab(ActionIds.bottomMenuFirst).hearts().first().performClick()
        main.tab(ActionIds.bottomMenuWorld).hearts().first().performClick()
        main.tab(ActionIds.bottomMenuPodcasts).hearts().first().performClick()

        val list = main.tab(ActionIds.bottomMenuSecond)
        assertEquals(3, list.rows())
        assertTrue(AppStart.texts(list).containsAll(listOf("Radio Sonora", "Pura Vida Radio", "Noticias de la Tarde")))
        // The list read here is the favourites list, so this unsaves one of the three rows; after
        // the settle the adapter holds 2.
        list.hearts().first().performClick()
        settle()
        assertEquals(2, list.rows())
    }
}
