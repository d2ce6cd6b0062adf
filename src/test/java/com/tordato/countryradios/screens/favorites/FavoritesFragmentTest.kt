package com.tordato.countryradios.screens.favorites

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.media.service2.SessionHost
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.ActionIds
import com.tordato.countryradios.AppStart
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.BaseItemAdapter
import com.tordato.countryradios.base.adapters.utils.ListItem
import com.tordato.countryradios.screens.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionHost.Session::class, SessionHost.Controller::class, SessionHost.Transport::class])
class FavoritesFragmentTest {
    private fun settle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }

    private fun MainActivity.favorites(): RecyclerView {
        requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = ActionIds.bottomMenuSecond
        settle()
        return requireViewById(R.id.recyclerView)
    }

    private fun RecyclerView.rows() = (adapter as BaseItemAdapter).items().count { it is ListItem.StationListItem }

    /** Taps the hearts of the first rows of a search section. */
    private fun MainActivity.saveFirst(section: Int, count: Int) {
        val list = requireViewById<View>(section).requireViewById<RecyclerView>(R.id.contentList)
        (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { it.findViewById<View>(R.id.favoriteButton) }
            .take(count).forEach { it.performClick() }
        settle()
    }

    @Test
    fun savedStationsAndAPodcastAreListedAndTheHeartRemovesOne() {
        AppStart.hostComponents()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        var list = main.favorites()
        assertEquals(0, list.rows())
        assertTrue(main.requireViewById<View>(R.id.emptyText).isShown)

        main.requireViewById<View>(R.id.mainHeader).requireViewById<View>(R.id.titleText).performClick()
        settle()
        main.requireViewById<EditText>(R.id.searchField).setText("radio")
        for (i in 0 until 100) {
            settle()
            if ("Noticias de la Tarde" in AppStart.texts(main.window.decorView)) break
        }
        main.saveFirst(R.id.searchResultsPrimary, 2)
        main.saveFirst(R.id.searchResultsSecondary, 1)

        list = main.favorites()
        assertEquals(3, list.rows())
        assertTrue(AppStart.texts(list).contains("Noticias de la Tarde"))
        list.getChildAt(0).requireViewById<View>(R.id.favoriteButton).performClick()
        settle()
        assertEquals(2, list.rows())
    }
}
