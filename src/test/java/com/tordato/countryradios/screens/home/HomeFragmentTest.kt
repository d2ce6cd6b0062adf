/*
 * Drives the home tab of the main screen under Robolectric with the session host shadows. The
 * tests cover the country's station list and its list or grid mode, the first start's autoplay and
 * the later snackbar, a tapped row playing into the mini player and player screen, a row's heart
 * saving its station, and a play link on start. Each test registers the host components first, and
 * openHome builds a fresh main activity that later asserts reach through the main field. The row
 * helper finds a station by media id in the adapter, scrolls to it and returns its laid-out view.
 */
package com.tordato.countryradios.screens.home

import android.content.Intent
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.SessionHost
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.AppServices
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.squareup.picasso.PicassoProvider
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.utils.ListItem
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.screens.player.SlidingPlayerActivity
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
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionHost.Session::class, SessionHost.Controller::class, SessionHost.Transport::class])
class HomeFragmentTest {

    @Before
    fun host() {
        AppStart.hostComponents()
    }
    private lateinit var main: MainActivity

    private fun openHome(intent: Intent? = null): RecyclerView {
        // The host creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Twenty rounds of idling the main looper with 20 ms sleeps give work off the main thread
        // about 400 ms to post its results back before the list is read.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        return main.requireViewById(R.id.recyclerView)
    }

    /** The row of the station, laid out by the list. */
    private fun RecyclerView.row(mediaId: String): View {
        // indexOfFirst gives -1 when no station has the id; findViewHolderForAdapterPosition then
        // finds nothing and the !! throws, failing the test.
        val position = (adapter as TabItemAdapter).items().indexOfFirst { ((it as? ListItem.StationListItem)?.item as? MediaItem)?.mediaID == mediaId }
        scrollToPosition(position)
        // Scrolling only requests a layout, and idling the looper runs it so the view holder
        // exists.
        shadowOf(Looper.getMainLooper()).idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theHomeTabListsTheCountrysStationsInTheListOrGridLastChosen() {
        val list = openHome()
        // The catalogue's ten stations of Guatemala, the app's country; the list may also hold a native ad row.
        assertEquals(10, (list.adapter as TabItemAdapter).items().count { it is ListItem.StationListItem })
        // A first start opens in list mode.
        assertFalse((list.adapter as TabItemAdapter).gridMode)

        // The header's skip button switches the adapter into grid mode.
        list.rootView.requireViewById<View>(R.id.mainHeader).requireViewById<View>(R.id.skipButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((list.adapter as TabItemAdapter).gridMode)

        // A second openHome builds a new activity and adapter, so grid mode here shows the choice
        // was stored, not just held in memory.
        assertTrue((openHome().adapter as TabItemAdapter).gridMode)
    }

    @Test
    fun aNewUsersFirstTopStationAutoplaysOnceThenTheSnackbarOffersIt() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Collects every media player created during the test, so the autoplay's and the
        // snackbar's volumes can be read separately.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        openHome()
        assertEquals("station:1001", MediaService2.playingMediaId)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, MediaControllerCompat.getMediaController(main).playbackState.state)
        // single() also checks that the autoplay created exactly one player.
        assertEquals("the autoplay's volume", 0.5f, players.single().leftVolume)
        assertEquals(1, AppServices.instance.usageStore.getInteractionCount())

        // Stops playback so the next start begins with nothing playing.
        MediaControllerCompat.getMediaController(main).transportControls.stop()
        openHome()
        assertNull("no second autoplay", MediaService2.playingMediaId)
        // The nav host's primary navigation fragment is the home screen, and the snackbar is shown
        // in its child fragment manager, not the activity's.
        val home = (main.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!
        val snackbar = home.childFragmentManager.findFragmentByTag("SnackbarDialogFragment") as DialogFragment
        snackbar.requireView().findViewById<View>(R.id.snackbar_positive)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("station:1001", MediaService2.playingMediaId)
        // players.last() is the player created for the snackbar's play, so full volume belongs to
        // that play and not to the autoplay.
        assertEquals("the snackbar's volume", 1f, players.last().leftVolume)
    }

    @Test
    fun aTappedRowPlaysAndTheMiniPlayerAndThePlayerScreenShowIt() {
        openHome().row("station:1002").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("station:1002", MediaService2.playingMediaId)
        assertEquals("Emisoras Unidas", main.requireViewById<TextView>(R.id.textTitle).text.toString())

        main.requireViewById<View>(R.id.btnNext).performClick()
        val player = Robolectric.buildActivity(SlidingPlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Emisoras Unidas", player.requireViewById<TextView>(R.id.playerTitle).text.toString())
        assertEquals("Guatemala City", player.requireViewById<TextView>(R.id.playerSubtitle).text.toString())
    }

    @Test
    fun aRowsHeartSavesItsStation() {
        openHome().row("station:1003").requireViewById<View>(R.id.favoriteButton).performClick()
        // Record id 1003 is the numeric part of the media id "station:1003" whose heart was
        // tapped.
        assertTrue(ContentRepository().isSaved(PlayableRecord.findById(AppServices.instance.database, 1003)!!))
    }

    @Test
    fun aPlayLinkOnAFirstStartPlaysTheLinksStation() {
        // The link built from "station:1003" arrives as a view intent on the first activity,
        // taking the place of the autoplay's first station.
        openHome(Intent(Intent.ACTION_VIEW, AppLinkParser.buildPlayableUri("station:1003")))
        assertEquals("station:1003", MediaService2.playingMediaId)
    }
}
