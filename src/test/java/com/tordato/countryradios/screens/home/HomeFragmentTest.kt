package com.tordato.countryradios.screens.home

import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.SessionHost
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.AppServices
import com.squareup.picasso.PicassoProvider
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.tordato.countryradios.AppStart
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionHost.Session::class, SessionHost.Controller::class, SessionHost.Transport::class])
class HomeFragmentTest {

    @Before
    fun host() {
        AppStart.hostComponents()
    }
    private lateinit var main: MainActivity

    private fun openHome(): RecyclerView {
        // The host creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        return main.requireViewById(R.id.recyclerView)
    }

    @Test
    fun theHomeTabListsTheCountrysStationsInTheListOrGridLastChosen() {
        val list = openHome()
        // The catalogue's ten stations of Guatemala, the app's country; the list may also hold a native ad row.
        assertEquals(10, (list.adapter as TabItemAdapter).items().count { it is com.tordato.countryradios.base.adapters.utils.ListItem.StationListItem })
        assertFalse((list.adapter as TabItemAdapter).gridMode)

        list.rootView.requireViewById<View>(R.id.mainHeader).requireViewById<View>(R.id.skipButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((list.adapter as TabItemAdapter).gridMode)

        assertTrue((openHome().adapter as TabItemAdapter).gridMode)
    }

    @Test
    fun aNewUsersFirstTopStationAutoplaysOnceThenTheSnackbarOffersIt() {
        openHome()
        assertEquals("station:1001", MediaService2.playingMediaId)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, MediaControllerCompat.getMediaController(main).playbackState.state)
        assertEquals(1, AppServices.instance.usageStore.getInteractionCount())

        MediaControllerCompat.getMediaController(main).transportControls.stop()
        openHome()
        assertNull("no second autoplay", MediaService2.playingMediaId)
        val home = (main.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!
        val snackbar = home.childFragmentManager.findFragmentByTag("SnackbarDialogFragment") as DialogFragment
        snackbar.requireView().findViewById<View>(R.id.snackbar_positive)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("station:1001", MediaService2.playingMediaId)
    }
}
