package com.garlano.ituner.ad.stats

import android.content.SharedPreferences

/** Per-session ad counters kept in preferences. */
object AdStats {
    const val KEY_SESSIONS = "ad_stats_sessions"
    const val KEY_SESSION_IMPRESSIONS = "ad_stats_session_impressions"

    /** Counts the new session and starts its impression count from zero. */
    @JvmStatic
    fun onNewSession(prefs: SharedPreferences) {
        prefs.edit()
            .putInt(KEY_SESSIONS, prefs.getInt(KEY_SESSIONS, 0) + 1)
            .putInt(KEY_SESSION_IMPRESSIONS, 0)
            .apply()
    }
}
