/*
 * Tests how CommonToolbarBinder wires the listing-type selector in MainActivityDynamicHeader. Each
 * header is built fresh and bound by boundHeader, so the selector's state can only come from
 * ListingTypeStore. The first test clicks the selector and checks three things: the GRID choice is
 * stored, one LIST_PRESENTATION_TYPE_CHANGED broadcast is sent, and a new header opens in grid
 * mode. The second test checks that a hidden selector is GONE and stays in list mode even when
 * GRID is stored.
 */
package com.tordato.countryradios.base.customviews.commontoolbars

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import androidx.navigation.NavController
import com.garlano.ituner.AppServices
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeSaver
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeStore
import com.tordato.countryradios.screens.main.MainScreenPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonToolbarBinderTest {
    private val services = AppServices.instance

    /**
     * Builds a header themed with AppTheme and binds it with a new NavController and a presenter
     * that does nothing, so only the toolbar's own effects can be seen.
     */
    private fun boundHeader(showListingType: Boolean): MainActivityDynamicHeader {
        val header = MainActivityDynamicHeader(ContextThemeWrapper(services, R.style.AppTheme))
        val navController = NavController(services)
        CommonToolbarBinder.bindHeader(
            header, services, showListingType, navController, services.gamesRepository, services.analyticsTracker,
            object : MainScreenPresenter {
                override fun openSearch() = Unit
                override fun play(item: MediaItem, volume: Float) = Unit
            }
        )
        return header
    }

    @Test
    fun gridChosenInTheToolbarPersistsAndTellsTheOpenLists() {
        // Counts LIST_PRESENTATION_TYPE_CHANGED broadcasts; the receiver is registered before any
        // header is bound, so it also catches a broadcast that binding might send.
        var told = 0
        BroadcastHelper.registerReceiver(services, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                told++
            }
        }, ListingTypeSaver.LIST_PRESENTATION_TYPE_CHANGED)
        val first = boundHeader(true)
        // Nothing is stored yet, so the selector starts in list mode.
        assertFalse(first.getListingType().gridMode)

        // The toggle is driven by clicking the skipButton view inside the listing-type view.
        first.getListingType().requireViewById<View>(R.id.skipButton).performClick()
        // Runs the main looper so the posted broadcast reaches the counter before told is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(ListingType.GRID, ListingTypeStore.getListingType(services))
        assertEquals(1, told)
        // A second header bound afterwards reads GRID from the store, which shows the choice
        // persisted beyond the view that made it.
        assertTrue(boundHeader(true).getListingType().gridMode)
    }

    @Test
    fun hiddenSelectorShowsNoChoice() {
        // GRID is stored first, so a non-grid selector below shows that hiding it ignores the
        // stored choice.
        ListingTypeStore.setListingType(services, ListingType.GRID)
        val header = boundHeader(false)
        assertEquals(View.GONE, header.getListingType().visibility)
        assertFalse(header.getListingType().gridMode)
    }
}
