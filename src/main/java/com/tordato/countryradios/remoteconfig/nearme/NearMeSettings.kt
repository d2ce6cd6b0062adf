/*
 * Reads the location-popup settings from JSON, falling back to the default's values, false and
 * session 1, for each missing key; text that is not a JSON object throws JSONException.
 */
package com.tordato.countryradios.remoteconfig.nearme

import org.json.JSONObject

/** SHOW_LOCATION_POPUP_SETTINGS: whether the location popup is shown, and in which session. */
data class NearMeSettings(val showPopup: Boolean, val session: Int) {
    companion object {
        fun getDefault() = NearMeSettings(showPopup = false, session = 1)
    }
}

object NearMeSettingsParser {
    fun parse(json: String): NearMeSettings {
        val j = JSONObject(json)
        val default = NearMeSettings.getDefault()
        return NearMeSettings(j.optBoolean("show_popup", default.showPopup), j.optInt("session", default.session))
    }
}
