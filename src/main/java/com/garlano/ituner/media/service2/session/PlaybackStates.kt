package com.garlano.ituner.media.service2.session

import android.support.v4.media.session.PlaybackStateCompat

object PlaybackStates {
    /** The actions the session offers in every state. */
    const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
        PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_SET_RATING

    @JvmStatic
    fun build(state: Int): PlaybackStateCompat = PlaybackStateCompat.Builder()
        .setActions(ACTIONS)
        .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, if (state == PlaybackStateCompat.STATE_PLAYING) 1f else 0f)
        .build()

    /** True while sound plays. */
    @JvmStatic
    fun isPlaying(state: PlaybackStateCompat?): Boolean = state?.state == PlaybackStateCompat.STATE_PLAYING

    /** True while the play/pause control should offer pause: playing, or on the way to it. */
    @JvmStatic
    fun showsPause(state: PlaybackStateCompat?): Boolean = when (state?.state) {
        PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_CONNECTING, PlaybackStateCompat.STATE_BUFFERING -> true
        else -> false
    }
}
