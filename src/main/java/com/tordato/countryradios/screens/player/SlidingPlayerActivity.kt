/*
 * Renders the playback session's station and drives it through transport controls. onCreate builds
 * a MediaServiceConnection with this activity as its callback and wires both buttons; onStart
 * connects and, when the remote flag is on, attaches the MREC, and onStop undoes both. Every
 * connection, metadata or playback-state callback calls render, which redraws all four views from
 * the controller, so a button press shows its effect only when the session reports it back.
 */
package com.tordato.countryradios.screens.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaServiceConnection
import com.garlano.ituner.media.service2.session.PlaybackStates
import com.garlano.ituner.media.service2.session.SessionMappers
import com.garlano.ituner.repositories.ContentRepository
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.DrawableIds
import com.tordato.countryradios.R

/**
 * The player screen, opened from the mini player: the playback session's station with its titles,
 * its play/pause and its favourite, as the mini player has them, and, while the remote config
 * enables it, an MREC of the app's ad stack.
 */
class SlidingPlayerActivity : AppCompatActivity(), MediaServiceConnection.Callback, MediaServiceConnection.ConnectionCallback {
    private lateinit var connection: MediaServiceConnection

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sliding_player)
        // Registered before the first connect in onStart, so the first onConnected already reaches
        // render.
        connection = MediaServiceConnection(this, MediaService2::class.java).also { it.registerCallback(this) }
        requireViewById<ImageButton>(R.id.playerPlayPause).setOnClickListener { togglePlayPause() }
        requireViewById<ImageButton>(R.id.playerFavorite).setOnClickListener { toggleFavorite() }
    }

    override fun onStart() {
        super.onStart()
        connection.connect()
        // The flag is read on each start rather than kept, so every visible period checks it
        // afresh.
        if (CountryRadiosApplication.instance.remoteConfig.playerDetailMrecEnabled) {
            AdManager.attachMrec(this, requireViewById(R.id.mrecContainer))
        }
    }

    override fun onStop() {
        super.onStop()
        connection.disconnect()
        AdManager.detachMrec()
    }

    /**
     * Draws what the session already holds on connect, as no metadata or state change need follow.
     */
    override fun onConnected(controllerCompat: MediaControllerCompat?) = render()

    override fun onDisconnected() = Unit

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) = render()

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) = render()

    private fun togglePlayPause() {
        // Taps do nothing until the session carries metadata, so play is never sent with no
        // station loaded.
        val controller = connection.getMediaController()?.takeIf { it.metadata != null } ?: return
        if (PlaybackStates.isPlaying(controller.playbackState)) controller.transportControls.pause() else controller.transportControls.play()
    }

    /** A heart rating saves the station, an empty one unsaves it. */
    private fun toggleFavorite() {
        val controller = connection.getMediaController() ?: return
        val item = SessionMappers.toMediaItem(controller.metadata) ?: return
        // The rating is the inverse of the saved state: a saved station gets an empty heart, which
        // unsaves it, and an unsaved one a full heart.
        controller.transportControls.setRating(RatingCompat.newHeartRating(!ContentRepository().isSaved(item)))
    }

    /**
     * With no controller or no metadata, both titles become empty and the heart shows off; the
     * play/pause icon then comes from showsPause given null.
     */
    private fun render() {
        val controller = connection.getMediaController()
        val now = SessionMappers.toNowPlaying(controller?.metadata)
        requireViewById<TextView>(R.id.playerTitle).text = now?.title.orEmpty()
        requireViewById<TextView>(R.id.playerSubtitle).text = now?.subtitle.orEmpty()
        requireViewById<ImageButton>(R.id.playerPlayPause).setImageResource(
            if (PlaybackStates.showsPause(controller?.playbackState)) DrawableIds.icPause else DrawableIds.icPlay
        )
        requireViewById<ImageButton>(R.id.playerFavorite).setImageResource(
            if (now != null && ContentRepository().isSaved(now.mediaItem)) DrawableIds.icFavoriteOn else DrawableIds.icFavoriteOff
        )
    }

    companion object {
        /**
         * An explicit intent with no extras: the screen takes its station from the playback
         * session, not from the intent.
         */
        fun createIntent(context: Context): Intent = Intent(context, SlidingPlayerActivity::class.java)
    }
}
