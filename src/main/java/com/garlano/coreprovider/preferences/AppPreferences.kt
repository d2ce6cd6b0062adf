package com.garlano.coreprovider.preferences

import android.content.Context

/** The app's own values that outlive a session: the total ad revenue (LTV) in USD micros. */
class AppPreferences(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getTotalLtv(): Long = prefs.getLong(KEY_TOTAL_LTV, 0L)

    fun setTotalLtv(totalLtv: Long) = prefs.edit().putLong(KEY_TOTAL_LTV, totalLtv).apply()

    private companion object {
        const val PREFS_NAME = "app_preferences"
        const val KEY_TOTAL_LTV = "total_ltv"
    }
}
