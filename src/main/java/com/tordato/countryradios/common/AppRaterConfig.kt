package com.tordato.countryradios.common

import android.app.Activity
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.rater.RaterActivity
import com.tordato.countryradios.screens.rater.remote.RaterRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AppRaterConfig {
    /**
     * Parsed once per process. Later remote config updates are not seen until restart.
     */
    private val configLazy = lazy { fetchConfig() }

    private val config: RaterRemoteConfig
        get() = configLazy.value

    private fun fetchConfig(): RaterRemoteConfig {
        val raw = FirebaseRemoteConfig.getInstance().getValue("APP_RATER")
        // Values from any other source, or ones that fail to parse, use defaultConfig().
        return when (raw.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                RaterRemoteConfig.parse(raw.asString()) ?: RaterRemoteConfig.defaultConfig()
            }

            else -> RaterRemoteConfig.defaultConfig()
        }
    }

    suspend fun checkAndOpenRater(activity: Activity): Boolean = withContext(Dispatchers.IO) {
        val tracker = CountryRadiosApplication.instance.usageTracker
        val launches = tracker.launchCount
        val lastPrompt = tracker.lastPromptLaunch
        val daysUsed = tracker.daysUsed
        val ratedOnPlayStore = tracker.hasRated()
        val isAppPurchased = tracker.isPremium
        // Stops before reading config if the caller was cancelled while usage data was read.
        ensureActive()
        val cfg = config

        if (!cfg.isEnabled) {
            return@withContext false
        }
        if (daysUsed < cfg.minDays) {
            return@withContext false
        }
        if (ratedOnPlayStore || isAppPurchased) {
            return@withContext false
        }
        // Never prompts twice in the same launch.
        if (lastPrompt == launches) {
            return@withContext false
        }
        // Needs more than launchInterval launches since the last prompt, e.g. lastPrompt 5 and
        // interval 3 require launches >= 9.
        if (lastPrompt + cfg.launchInterval + 1 > launches) {
            return@withContext false
        }

        // Recorded before starting the activity so this launch count cannot prompt again.
        tracker.lastPromptLaunch = launches
        ensureActive()
        // Child coroutine, so withContext waits for startActivity before returning true.
        launch(Dispatchers.Main) {
            val intent = RaterActivity.newIntent(activity)
            activity.startActivity(intent)
        }
        true
    }
}
