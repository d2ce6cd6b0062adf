package com.tordato.countryradios.screens.rater.remote

import org.json.JSONObject

/**
 * APP_RATER: whether the rater is on, the days of use it waits for and the launches between two
 * prompts.
 */
data class RaterRemoteConfig(val isEnabled: Boolean, val minDays: Int, val launchInterval: Int) {
    companion object {
        fun defaultConfig() = RaterRemoteConfig(isEnabled = true, minDays = 3, launchInterval = 5)

        /** {"enabled","min_days","launch_interval"}; null when the text is not a JSON object. */
        fun parse(json: String): RaterRemoteConfig? {
            val j = runCatching { JSONObject(json) }.getOrNull() ?: return null
            val default = defaultConfig()
            return RaterRemoteConfig(
                j.optBoolean("enabled", default.isEnabled),
                j.optInt("min_days", default.minDays),
                j.optInt("launch_interval", default.launchInterval),
            )
        }
    }
}
