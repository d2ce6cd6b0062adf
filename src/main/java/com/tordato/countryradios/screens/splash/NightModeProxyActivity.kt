package com.tordato.countryradios.screens.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.garlano.ituner.utils.NightModeUtils
import com.tordato.countryradios.AppStrings
import com.tordato.countryradios.databinding.NightModeProxyBinding
import com.tordato.countryradios.screens.main.MainActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Proxy activity that handles Night Mode before [MainActivity] is
 * shown.
 *
 * FLOW
 * 1. Apply the appropriate theme to this activity immediately.
 * 2. If already set → [NightModeUtils.applyTheme] with the stored value
 * 3. If Firebase Remote Config sets UI_NIGHT_MODE to a valid value
 *    (yes/auto/no) → save & apply.
 * 4. All other cases → fall back to "yes" (enabled).
 * 5. On the next [onResume], launch [MainActivity] and finish this activity.
 */
class NightModeProxyActivity : AppCompatActivity() {

    lateinit var binding:NightModeProxyBinding
    var mainOpened = false

    /**
     * Apply the desired theme immediately via [NightModeUtils].
     *
     * - NO PREFERENCE      → use the Remote Config value, or "yes", and store it.
     * - PREFERENCE EXISTS  → apply the stored value.
     *
     * This ensures the theme is visually correct before the proxy activity is shown.
     */
    private fun applyNightModePreference() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val nightModeKey = getString(AppStrings.pref_key_night_mode)

        if (prefs.contains(nightModeKey)) {
            // User already has a preference → honour it.
            NightModeUtils.INSTANCE.applyTheme(this, null)
            return
        }

        // First launch: prefer a valid Firebase Remote Config value if present.
        // Otherwise default to showing Night Mode = "yes".
        val remoteValue = readRemoteNightMode()
        val resolvedNightMode = remoteValue ?: "yes"
        // Storing the resolved value means later launches take the contains() branch, so Remote
        // Config only decides the theme on the very first launch.
        prefs.edit { putString(nightModeKey, resolvedNightMode) }
        NightModeUtils.INSTANCE.applyTheme(this, resolvedNightMode)
    }

    private fun readRemoteNightMode(): String? {
        val cfg = FirebaseRemoteConfig.getInstance()
        val value = cfg.getValue("UI_NIGHT_MODE")
        val source = value.source
        // A key set nowhere reports the static source and is rejected here, so it falls through to
        // the "yes" default rather than using an empty static value.
        if (source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE &&
            source != FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
            return null
        }

        // Trimming and lowercasing lets " Auto " or "NO" match. Any other text returns null, and
        // the caller then uses "yes".
        val raw = value.asString().trim().lowercase()
        return when (raw) {
            "yes", "auto", "no" -> raw
            else -> null
        }
    }

    /** Open [MainActivity] with the forwarded intent and finish this activity. */
    private fun openMainActivity() {
        // onResume can run more than once before finish() takes effect. The flag, which survives
        // recreation through the saved state, keeps MainActivity from starting twice.
        if (mainOpened) return
        mainOpened = true

        // Copying the whole incoming intent keeps its action, data, extras and flags. setClass
        // only retargets the component.
        val intentMorph = Intent(intent)
        intentMorph.setClass(this, MainActivity::class.java)
        startActivity(intentMorph)
        finish()
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NightModeProxyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Restore whether MainActivity was already opened.
        mainOpened = savedInstanceState?.getBoolean(STATE_MAIN_OPENED, false) ?: false

        // Apply night-mode preference before the user sees anything.
        applyNightModePreference()
    }

    override fun onResume() {
        super.onResume()
        // Theme has been applied by the time this runs, safe to launch MainActivity.
        openMainActivity()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so the flag is part of the bundle that super saves.
        outState.putBoolean(STATE_MAIN_OPENED, mainOpened)
        super.onSaveInstanceState(outState)
    }

    companion object {

        private const val STATE_MAIN_OPENED = "STATE_MAIN_OPENED"

        /**
         * Create an intent that opens [NightModeProxyActivity] with the given [from]
         * intent's data and extras forwarded.
         *
         * @param from the intent to forward (may be null).
         */
        fun createIntent(context: Context, from: Intent?): Intent {
            val intent = Intent(context, NightModeProxyActivity::class.java)
            if (from != null) {
                // Only data and extras are forwarded, not action, flags or categories. A null from
                // yields a bare intent.
                intent.data = from.data
                from.extras?.let { intent.putExtras(it) }
            }
            return intent
        }
    }
}
