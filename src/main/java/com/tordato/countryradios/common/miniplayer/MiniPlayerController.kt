/*
 * Connects to MediaService2 once started, then renders the mini player from the media controller's
 * metadata and playback state. When no metadata is available, it falls back to the station held in
 * the application's userDataLiveData. Re-renders come from connection callbacks, the station
 * LiveData, a location broadcast and the public refresh call, and all of them go through
 * refreshUi. Taps arrive through the ActionsListener installed in init and become transport
 * controls, favorite changes or navigation. start and stop must be paired with the host's
 * lifecycle, because stop undoes the connection, observer and receiver that start registers.
 */
package com.tordato.countryradios.common.miniplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import com.garlano.android.ReferenceFactory
import com.garlano.ituner.AppServices
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaServiceConnection
import com.garlano.ituner.media.service2.session.PlaybackStates
import com.garlano.ituner.media.service2.session.SessionMappers
import com.garlano.ituner.media.service2.session.mapping.NowPlayingItem
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.ituner.utils.NavigationUtils
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.billing.BillingManager
import com.tordato.countryradios.common.usecases.StartupUseCase
import com.tordato.countryradios.screens.player.SlidingPlayerActivity
import java.lang.ref.WeakReference

/**
 * Drives [MiniPlayer2026View]: connects to [MediaService2] and renders state from the current
 * [MediaControllerCompat] and the currently selected station.
 */
class MiniPlayerController(
    private val activity: AppCompatActivity,
    private val playerView: MiniPlayer2026View,
) {

    /**
     * Created and wired at construction, but nothing connects until start calls connect. The
     * listener holds this controller only weakly, so the connection's callbacks do not keep it
     * reachable.
     */
    private val connection: MediaServiceConnection =
        MediaServiceConnection(activity, MediaService2::class.java).also { connection ->
            val listener = ConnectionListener(ReferenceFactory.weakReference(this))
            connection.registerCallback(listener)
            connection.registerConnectionCallback(listener)
        }

    private val repository by lazy { ContentRepository() }
    /**
     * Used only in toggleFavorite's fallback, to save the LiveData station directly when no
     * session item is available.
     */
    private val userContentUseCase by lazy {
        UserContentUseCase(
            ContentRepository(),
            PodcastRepository,
            (activity.application as AppServices).analyticsTracker,
        )
    }

    private val currentStation: LiveData<PlayableRecord?> =
        CountryRadiosApplication.instance.userDataLiveData

    /**
     * Read again on each access, so it follows whatever the connection currently returns;
     * togglePlayPause and refreshUi copy it into a local once per call.
     */
    private val mediaController: MediaControllerCompat?
        get() = connection.getMediaController()
    private val selectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or an unknown action matches no branch and has no effect.
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // The favorite icon is updated only when this mapping of the session metadata
                    // yields an item.
                    val mediaItem = SessionMappers.toMediaItem(
                        mediaController?.metadata,
                    )
                    if (mediaItem != null) {
                        // Reflect the newly selected station in the save/favorite affordance.
                        setFavoriteIcon(repository.isSaved(mediaItem))
                    }
                }
                "com.garlano.mytuner.location.LOCATION_UPDATED" -> {
                    refreshUi()
                }
            }
        }
    }

    init {
        // btnPrevious leads to onPlayRequested and btnClose to onPremiumRequested.
        // openPremiumScreen acts only for non-premium users and openBillingIfPremium only for
        // premium users.
        playerView.actionsListener = object : MiniPlayer2026View.ActionsListener {
            override fun onOpenPlayerRequested() = openPlayer()
            override fun onPlayPauseRequested() = togglePlayPause()
            override fun onFavoriteRequested() = toggleFavorite()
            override fun onPlayRequested() = openPremiumScreen()
            override fun onPremiumRequested() = openBillingIfPremium()
        }
    }

    // ---- Lifecycle ----

    fun start() {
        connection.connect()
        // The observer is tied to the activity as lifecycle owner; stop removes every observer
        // that this activity registered on the LiveData.
        currentStation.observe(activity) {
            refreshUi()
        }
        // Renders once right away so the view reflects the current station before any callback or
        // broadcast arrives.
        refreshUi()
        updateEqualizerVisibility()
        BroadcastHelper.registerReceiver(
            activity,
            selectionReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.location.LOCATION_UPDATED",
        )
    }

    fun stop() {
        connection.disconnect()
        currentStation.removeObservers(activity)
        BroadcastHelper.unregisterReceiver(activity, selectionReceiver)
    }

    // ---- Callbacks from the view ----

    private fun openPlayer() {
        (activity.application as AppServices).analyticsTracker.logEvent(AnalyticsEvent.OpenedPlayerDetail)
        activity.startActivity(SlidingPlayerActivity.createIntent(activity))
    }

    private fun togglePlayPause() {
        val controller = mediaController
        var isPlaying = false

        if (controller != null) { // Verifica que no sea null primero
            // When not playing, the connecting animation restarts and existing metadata resumes
            // with play. Without metadata, the LiveData station starts by media ID, with extras
            // tagging the source as the mini player. With neither, nothing is sent and isPlaying
            // stays false.
            if (!PlaybackStates.isPlaying(controller.playbackState)) {
                playerView.resetProgressAnimation()
                playerView.playFavoriteAnimation()
                val selectedItem = controller.metadata
                if (selectedItem != null) {
                    controller.transportControls.play()
                    isPlaying = true
                } else {
                    val station = currentStation.value
                    if (station != null) {
                        val extras = bundleOf("tordato.STATISTICS" to "MINI_PLAYER")
                        controller.transportControls.playFromMediaId(station.mediaID, extras)
                        isPlaying = true
                    }
                }
            } else {
                controller.transportControls.pause()
                isPlaying = false
            }
        }

        // Called on every tap with the flag computed above, which is also false when no controller
        // is connected.
        StartupUseCase.run(isPlaying, true, true)
    }

    private fun toggleFavorite() {
        val transport = mediaController?.transportControls
        val currentSubitem = SessionMappers.toMediaItem(
            mediaController?.metadata,
        )
        // With a transport and a mapped current item, the change goes through the session as a
        // heart rating opposite to the repository's saved state; for example, unsaved gives
        // newHeartRating(true). Otherwise the LiveData station is toggled through
        // userContentUseCase. With neither, the method returns and leaves the icon unchanged.
        if (transport != null && currentSubitem != null) {
            val saved = !repository.isSaved(currentSubitem)
            val heart = RatingCompat.newHeartRating(saved)
            transport.setRating(heart)
            // The icon is set from the computed value at once, without waiting for the repository
            // to reflect the rating.
            setFavoriteIcon(saved)
        } else {
            // No external controller active; fall back to the selected station entity.
            val station = currentStation.value ?: return
            val saved = !userContentUseCase.isSaved(station)
            userContentUseCase.setSaved(station, saved)
            setFavoriteIcon(saved)
        }
    }

    private fun openPremiumScreen() {
        if (!AppConfig.isPremium()) {
            NavigationUtils.openPremiumScreen(activity)
        }
    }

    private fun openBillingIfPremium() {
        if (AppConfig.isPremium()) {
            BillingManager.INSTANCE.showPremiumDialog(activity)
        }
    }

    // ---- State rendering ----

    private fun buildSessionMapping(): NowPlayingItem? {
        // Null when no station is selected, which leads refreshUi to hide the player.
        val item = currentStation.value ?: return null
        return SessionMappers.nowPlayingFromPlayable(item, null)
    }

    private fun refreshUi() {
        val controller = mediaController
        // Controller metadata takes precedence; the selected station is used only when that
        // mapping yields null.
        val mapped = SessionMappers.toNowPlaying(controller?.metadata)
            ?: buildSessionMapping()

        val state = controller?.playbackState?.state
        // A null state (no controller) or any state not listed, such as buffering, leaves the
        // animations as they are.
        when (state) {
            // Connecting restarts playingAnimation and clears the equalizer; playing switches to
            // the tinted equalizer, which resets playingAnimation.
            PlaybackStateCompat.STATE_CONNECTING -> {
                playerView.resetProgressAnimation()
                playerView.playFavoriteAnimation()
            }
            PlaybackStateCompat.STATE_PLAYING -> playerView.startEqualizer()
            PlaybackStateCompat.STATE_ERROR -> {
                playerView.resetAnimations()
                // After an error, the artwork frame fades in and fades out again after 3000 ms.
                playerView.scheduleFadeOut()
            }
            PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED -> playerView.resetAnimations()
        }

        // Without a controller the icon and texts are left alone, yet visibility below still
        // depends on mapped. A LiveData station alone therefore shows the player with whatever
        // texts it last had.
        if (controller != null) {
            playerView.setPlayPauseIcon(PlaybackStates.showsPause(controller.playbackState))

            if (mapped != null) {
                playerView.setNowPlaying(mapped.title, mapped.subtitle, mapped.artworkUrl)
                val mediaItem = mapped.mediaItem
                setFavoriteIcon(repository.isSaved(mediaItem))
            } else {
                playerView.showDefaultArtwork()
            }
        }
        // Hidden whenever neither the metadata nor a selected station produced a mapping.
        playerView.setPlayerVisible(mapped != null)
    }

    private fun updateEqualizerVisibility() {
        // Non-premium users get btnPrevious, which leads to the premium screen; premium users get
        // btnClose, which leads to the billing dialog. This is evaluated only in start, so a
        // premium change shows after the next start.
        playerView.setEqualizerVisible(!AppConfig.isPremium())
    }

    private fun setFavoriteIcon(isFav: Boolean) {
        playerView.setFavorite(isFav)
    }

    /**
     * Lets the owner force a re-render when something changes that the connection callbacks and
     * broadcasts do not report.
     */
    public fun refresh() {
        refreshUi()
    }

    /** Listens to connection callbacks and re-renders the view (no service calls). */
    private class ConnectionListener(
        private val controllerRef: WeakReference<MiniPlayerController>,
    ) : MediaServiceConnection.Callback,
        MediaServiceConnection.ConnectionCallback {

        /**
         * Each callback resolves the weak reference; once the controller has been collected, the
         * callback does nothing.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            controllerRef.get()?.refreshUi()
        }

        override fun onConnected(controllerCompat: MediaControllerCompat?) {
            controllerRef.get()?.refreshUi()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            controllerRef.get()?.refreshUi()
        }

        /**
         * Disconnecting triggers no re-render, so the view keeps its last state until the next
         * callback or refresh.
         */
        override fun onDisconnected() = Unit
    }
}
