package com.garlano.coreprovider.ads.domain

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** One interstitial cap from Remote Config's INTERSTITIAL_FREQUENCY_CAPS. */
class FrequencyCap(val config: CapConfig) {

    companion object {
        /** Takes a JSON array of caps or a single cap object; "" gives no caps. */
        @JvmStatic
        fun parse(json: String): List<FrequencyCap> {
            if (json.isBlank()) return emptyList()
            val configs = when (val value = JSONTokener(json).nextValue()) {
                is JSONArray -> CapConfigParser.parseArray(value)
                is JSONObject -> CapConfigParser.parseObject(value)
                else -> emptyList()
            }
            return configs.map(::FrequencyCap)
        }
    }
}
