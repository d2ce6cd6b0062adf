package com.tordato.countryradios.screens.main

import android.support.v4.media.session.MediaControllerCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaServiceConnection
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.tordato.countryradios.R

/** What the main screen's parts ask of the main screen: open the search, play an item. */
class MainScreenPresenter(private val navController: NavController) {
    /** Opens the search screen, the start of the search graph. */
    fun openSearch() = navController.navigate(R.id.nav_search)

    /**
     * Starts the item on the media service. The start volume that the autoplay passes is not
     * applied: the service plays at the stream's volume.
     */
    fun play(item: MediaItem, @Suppress("UNUSED_PARAMETER") volume: Float) {
        val connection = MediaServiceConnection(navController.context.applicationContext, MediaService2::class.java)
        connection.registerConnectionCallback(object : MediaServiceConnection.ConnectionCallback {
            override fun onConnected(controllerCompat: MediaControllerCompat?) {
                controllerCompat?.transportControls?.playFromMediaId(item.mediaID.toString(), bundleOf("tordato.STATISTICS" to "HOME_AUTOPLAY"))
                connection.disconnect()
            }

            override fun onDisconnected() = Unit
        })
        connection.connect()
    }
}
