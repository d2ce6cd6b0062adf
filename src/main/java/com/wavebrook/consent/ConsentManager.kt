/*
 * Stores the SDK's consent answer and consent string as separate keys in one private preferences
 * file.
 */
package com.wavebrook.consent

import android.content.Context

/** The SDK's record of the user's consent, kept in its own preferences file. */
class ConsentManager {
    fun set(context: Context, accepted: Boolean) {
        // apply() updates memory at once and writes to disk in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCEPTED, accepted).apply()
    }

    fun setConsentString(context: Context, consentString: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_STRING, consentString).apply()
    }

    private companion object {
        const val PREFS_NAME = "wavebrook_consent"
        const val KEY_ACCEPTED = "accepted"
        const val KEY_STRING = "consent_string"
    }
}
