package com.garlano.ituner.media.service2.connection

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat

/**
 * A screen's connection to a media browser service: connects, hands out the session's controller
 * and forwards the session's changes to the registered callbacks.
 */
class MediaServiceConnection(
    private val context: Context,
    serviceClass: Class<out MediaBrowserServiceCompat>,
) {
    /** Changes of the session's item and state. */
    interface Callback {
        fun onMetadataChanged(metadata: MediaMetadataCompat?)
        fun onPlaybackStateChanged(state: PlaybackStateCompat?)
    }

    /** The connection coming up (with the session's controller) and going down. */
    interface ConnectionCallback {
        fun onConnected(controllerCompat: MediaControllerCompat?)
        fun onDisconnected()
    }

    private val callbacks = mutableListOf<Callback>()
    private val connectionCallbacks = mutableListOf<ConnectionCallback>()
    private var controller: MediaControllerCompat? = null
    private var connecting = false

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            callbacks.toList().forEach { it.onMetadataChanged(metadata) }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            callbacks.toList().forEach { it.onPlaybackStateChanged(state) }
        }

        override fun onSessionDestroyed() = lost()
    }

    private val browser: MediaBrowserCompat = MediaBrowserCompat(
        context,
        ComponentName(context, serviceClass),
        object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                connecting = false
                val connected = MediaControllerCompat(context, browser.sessionToken)
                connected.registerCallback(controllerCallback)
                controller = connected
                // A screen's connection is also its activity's media controller, and an activity
                // that listens to connections hears of it.
                (context as? Activity)?.let { MediaControllerCompat.setMediaController(it, connected) }
                (connectionCallbacks + listOfNotNull(context as? ConnectionCallback)).forEach { it.onConnected(connected) }
            }

            override fun onConnectionSuspended() = lost()

            override fun onConnectionFailed() = lost()
        },
        null,
    )

    fun registerCallback(callback: Callback) {
        callbacks += callback
    }

    fun registerConnectionCallback(callback: ConnectionCallback) {
        connectionCallbacks += callback
    }

    /** The session's controller while connected, else null. */
    fun getMediaController(): MediaControllerCompat? = controller

    fun connect() {
        if (connecting || browser.isConnected) return
        connecting = true
        browser.connect()
    }

    fun disconnect() {
        connecting = false
        controller?.unregisterCallback(controllerCallback)
        controller = null
        browser.disconnect()
    }

    private fun lost() {
        connecting = false
        controller?.unregisterCallback(controllerCallback)
        controller = null
        (connectionCallbacks + listOfNotNull(context as? ConnectionCallback)).forEach { it.onDisconnected() }
    }
}
