package com.garlano.ituner.media.service2

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.AppServices
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.media.service2.session.PlaybackStates
import com.garlano.ituner.media.service2.session.SessionMappers
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord

/**
 * The playback service: a media session that plays a station's stream, or a podcast episode,
 * through Android's MediaPlayer. Clients connect as media browsers and drive it with the session's
 * transport controls.
 */
class MediaService2 : MediaBrowserServiceCompat() {

    private lateinit var session: MediaSessionCompat
    private var player: MediaPlayer? = null
    private var current: MediaItem? = null
    private var currentUrl: String? = null
    private var state = PlaybackStateCompat.STATE_NONE

    override fun onCreate() {
        super.onCreate()
        session = MediaSessionCompat(this, TAG).apply {
            setCallback(SessionCallback())
            setRatingType(RatingCompat.RATING_HEART)
            setPlaybackState(PlaybackStates.build(state))
            isActive = true
        }
        sessionToken = session.sessionToken
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) stopPlayback()
        return START_NOT_STICKY
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot(ROOT_ID, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(mutableListOf())
    }

    override fun onDestroy() {
        playingMediaId = null
        releasePlayer()
        session.release()
        super.onDestroy()
    }

    private fun setState(newState: Int) {
        state = newState
        val playback = PlaybackStates.build(newState)
        playingMediaId = current?.mediaID?.takeIf { PlaybackStates.showsPause(playback) }
        session.setPlaybackState(playback)
    }

    private fun releasePlayer() {
        player?.release()
        player = null
    }

    private fun favourites() = UserContentUseCase(ContentRepository(), PodcastRepository, AppServices.instance.analyticsTracker)

    /**
     * Starts the item's stream at [url] (a station's, or a podcast episode's media; a path is served
     * under the radio API's base URL) from the beginning, at [volume] (0 to 1); the state goes
     * CONNECTING, then PLAYING or ERROR, and analytics hears of the play and of its outcome. An
     * episode counts as a podcast play.
     */
    private fun play(record: MediaItem, url: String?, volume: Float = 1f) {
        releasePlayer()
        current = record
        currentUrl = url
        session.setMetadata(SessionMappers.toMetadata(record, favourites().isSaved(record)))
        setState(PlaybackStateCompat.STATE_CONNECTING)
        val services = AppServices.instance
        if (record is PlayableRecord) {
            services.usageStore.setLastPlayableId(record)
            services.usageStore.setLastPlayTime(System.currentTimeMillis())
            services.usageStore.incrementPlayCount()
            services.analyticsTracker.logEvent(AnalyticsEvent.PlayedStation(record.objectId))
            services.analyticsTracker.setZappingsPerMonth(services.usageStore.getTodayTotal())
            PlayableRecord.markPlayed(services.database, record, System.currentTimeMillis())
        } else {
            services.usageStore.incrementPodcastPlays()
        }
        // Started as well as bound, so playback goes on when the screens unbind.
        startService(Intent(this, MediaService2::class.java))
        player = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
            setVolume(volume, volume)
            setOnPreparedListener {
                it.start()
                setState(PlaybackStateCompat.STATE_PLAYING)
                services.analyticsTracker.logEvent(
                    if (record is PlayableRecord) AnalyticsEvent.RadioPlaySuccess else AnalyticsEvent.PodcastPlaySuccess
                )
            }
            setOnErrorListener { _, _, _ ->
                fail()
                true
            }
            try {
                setDataSource(ApiClient.mediaUrl(url))
                prepareAsync()
            } catch (e: Exception) {
                fail()
            }
        }
    }

    /** The stream stops with an error; a play that had not started yet is reported as failed. */
    private fun fail() {
        val starting = state == PlaybackStateCompat.STATE_CONNECTING
        releasePlayer()
        setState(PlaybackStateCompat.STATE_ERROR)
        if (starting) {
            val online = getSystemService(ConnectivityManager::class.java)?.activeNetwork != null
            AppServices.instance.analyticsTracker.logEvent(
                if (current is PlayableRecord) AnalyticsEvent.RadioPlayFailed(online) else AnalyticsEvent.PodcastPlayFailed(online)
            )
        }
    }

    private fun stopPlayback() {
        releasePlayer()
        setState(PlaybackStateCompat.STATE_STOPPED)
        stopSelf()
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            val record = mediaId?.let { PlayableRecord.findByMediaId(AppServices.instance.database, it) }
            if (record == null) setState(PlaybackStateCompat.STATE_ERROR)
            else play(record, record.streamUrl, extras?.getFloat(EXTRA_VOLUME, 1f) ?: 1f)
        }

        /** Plays the media at the URI: a podcast episode, the item of the extras. */
        override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
            @Suppress("DEPRECATION")
            val item = extras?.getSerializable(EXTRA_ITEM) as? MediaItem
            if (uri == null || item == null) setState(PlaybackStateCompat.STATE_ERROR) else play(item, uri.toString())
        }

        /** Resumes a paused stream; otherwise starts the session's station again. */
        override fun onPlay() {
            val paused = player
            if (paused != null && state == PlaybackStateCompat.STATE_PAUSED) {
                paused.start()
                setState(PlaybackStateCompat.STATE_PLAYING)
            } else if (state != PlaybackStateCompat.STATE_PLAYING) {
                current?.let { play(it, currentUrl) }
            }
        }

        override fun onPause() {
            val playing = player
            if (playing != null && state == PlaybackStateCompat.STATE_PLAYING) {
                playing.pause()
            } else {
                releasePlayer()
            }
            setState(PlaybackStateCompat.STATE_PAUSED)
        }

        override fun onStop() = stopPlayback()

        /** A heart rating saves the station as a favourite; an empty one unsaves it. */
        override fun onSetRating(rating: RatingCompat?) {
            val record = current ?: return
            if (rating == null) return
            favourites().setSaved(record, rating.hasHeart())
            session.setMetadata(SessionMappers.toMetadata(record, rating.hasHeart()))
        }
    }

    companion object {
        private const val TAG = "MediaService2"
        private const val ROOT_ID = "root"
        const val ACTION_STOP = "com.garlano.ituner.media.service2.ACTION_STOP"
        /** A play's start volume (0 to 1) in playFromMediaId's extras; without it, full volume. */
        const val EXTRA_VOLUME = "com.garlano.ituner.media.service2.EXTRA_VOLUME"

        /** The item (a MediaItem) that a play from a URI plays, in its extras. */
        const val EXTRA_ITEM = "com.garlano.ituner.media.service2.EXTRA_ITEM"

        /** The media id of the station that plays, or is on the way to it; null otherwise. */
        @Volatile
        var playingMediaId: String? = null
            private set

        /** Asks the service to stop playback (used by the sleep timer). */
        @JvmStatic
        fun createStopIntent(context: Context): Intent =
            Intent(context, MediaService2::class.java).setAction(ACTION_STOP)
    }
}
