/*
 * Holds the fast app-open switch and its unit, parsed from a JSON string; the default is disabled,
 * with an empty AdMob unit that is not remote.
 */
package com.garlano.coreprovider.ads.appopen

import com.garlano.coreprovider.ads.domain.AdNetworkInfo
import com.garlano.coreprovider.ads.domain.AdNetworkType
import org.json.JSONObject

/**
 * Remote Config's USE_FAST_APP_OPENS: `{"enabled":bool,"network":"ADMOB","ad_space":"..."}`. When
 * enabled, the fast unit is tried before the normal app-open unit.
 */
class FastAppOpenConfig(private val enabled: Boolean, private val network: AdNetworkInfo) {

    fun options(): Boolean = enabled

    fun networkInfo(): AdNetworkInfo = network

    companion object {
        const val NAME = "fast_app_open"

        @JvmStatic
        fun defaultConfig() = FastAppOpenConfig(false, AdNetworkInfo(NAME, AdNetworkType.ADMOB, "", false))

        @JvmStatic
        fun parse(json: String): FastAppOpenConfig {
            val root = JSONObject(json)
            // Network names match case-insensitively, so "cloudx" gives CLOUDX; a missing or
            // unknown name falls back to ADMOB.
            val type = AdNetworkType.values().firstOrNull { it.name.equals(root.optString("network"), true) }
                ?: AdNetworkType.ADMOB
            // Invalid JSON or a missing "enabled" key throws JSONException; a missing "ad_space"
            // gives an empty unit id.
            return FastAppOpenConfig(root.getBoolean("enabled"), AdNetworkInfo(NAME, type, root.optString("ad_space"), true))
        }
    }
}
