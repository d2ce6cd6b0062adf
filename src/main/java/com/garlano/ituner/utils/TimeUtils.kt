package com.garlano.ituner.utils

import java.util.Locale

object TimeUtils {
    /** A duration as m:ss, or h:mm:ss from one hour on: 900 gives "15:00", 3725 gives "1:02:05". */
    @JvmStatic
    fun formatSeconds(totalSeconds: Int): String {
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%d:%02d", minutes, seconds)
    }
}
