package com.garlano.ituner.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import com.garlano.ituner.media.service2.MediaService2

/** Fired by the sleep timer's alarm: stops playback and clears the timer and its notification. */
class SleepTimerFinishedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.startService(MediaService2.createStopIntent(context))
        SleepTimer.INSTANCE.cancelSleepTimer(context, PreferenceManager.getDefaultSharedPreferences(context))
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, SleepTimerFinishedReceiver::class.java)
    }
}
