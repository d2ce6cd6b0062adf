package com.tordato.countryradios.remoteconfig.cmppopup

import org.json.JSONObject

/** CONSENT_CONFIGURATION: whether the consent popup is shown, and again after how many sessions. */
data class CmpPopupConfig(val enabled: Boolean, val repopupAfterSessions: Int) {
    companion object {
        fun getDefault() = CmpPopupConfig(enabled = true, repopupAfterSessions = 0)

        fun parse(json: String): CmpPopupConfig {
            val j = JSONObject(json)
            val default = getDefault()
            return CmpPopupConfig(j.optBoolean("enabled", default.enabled), j.optInt("repopup_after_sessions", default.repopupAfterSessions))
        }
    }
}
