package com.garlano.coreprovider.ads.appharbr

import org.json.JSONObject

/** Remote Config's APPHARBR_PARAMS: a JSON object of AppHarbr settings, kept as strings. */
data class AppHarbrConfig(val params: Map<String, String>) {
    companion object {
        @JvmStatic
        fun defaultConfig() = AppHarbrConfig(emptyMap())

        /** Null when the value is not a JSON object. */
        @JvmStatic
        fun parse(json: String): AppHarbrConfig? = runCatching {
            val root = JSONObject(json)
            AppHarbrConfig(root.keys().asSequence().associateWith { root.get(it).toString() })
        }.getOrNull()
    }
}
