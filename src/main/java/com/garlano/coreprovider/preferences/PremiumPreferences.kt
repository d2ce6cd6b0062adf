package com.garlano.coreprovider.preferences

import android.content.Context

/** Premium only once a purchase has been recorded under KEY_PREMIUM; a fresh install is unpaid. */
class PremiumPreferences(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isPremium(): Boolean = prefs.getBoolean(KEY_PREMIUM, false)

    companion object {
        const val PREFS_NAME = "premium_preferences"
        const val KEY_PREMIUM = "premium_purchased"
    }
}
