package com.tordato.countryradios.screens.home

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.AppServices
import com.squareup.picasso.PicassoProvider
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.tordato.countryradios.AppStart
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    @Before
    fun host() {
        AppStart.hostComponents()
    }
    private fun openHome(): RecyclerView {
        // The host creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        return activity.requireViewById(R.id.recyclerView)
    }

    @Test
    fun theHomeTabListsTheCountrysStationsInTheListOrGridLastChosen() {
        AppServices.instance.database.database.execSQL(
            "INSERT INTO playable (id, title, country) VALUES (?, ?, ?), (?, ?, ?)",
            arrayOf<Any>(1, "Radio Uno", "GT", 2, "Radio Dos", "GT")
        )
        val list = openHome()
        // Two stations; the list may also hold a native ad row.
        assertEquals(2, (list.adapter as TabItemAdapter).items().count { it is com.tordato.countryradios.base.adapters.utils.ListItem.StationListItem })
        assertFalse((list.adapter as TabItemAdapter).gridMode)

        list.rootView.requireViewById<View>(R.id.mainHeader).requireViewById<View>(R.id.skipButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((list.adapter as TabItemAdapter).gridMode)

        assertTrue((openHome().adapter as TabItemAdapter).gridMode)
    }
}
