package com.tordato.countryradios.screens.common.tooltips.parsing

import org.json.JSONArray

/** One tooltip of TOOLTIPS: the feature it points at, its label and the sessions it shows in. */
data class Tooltip(val featureKey: String, val label: String, val sessions: List<Int>)

object TooltipsParser {
    fun defaultTooltips(): List<Tooltip> = emptyList()

    /** [{"feature","label","sessions":[..]}] */
    fun parse(json: String): List<Tooltip> {
        val array = JSONArray(json)
        return (0 until array.length()).map { i ->
            val t = array.getJSONObject(i)
            val sessions = t.optJSONArray("sessions")
            Tooltip(t.getString("feature"), t.optString("label"), sessions?.let { s -> (0 until s.length()).map { s.getInt(it) } }.orEmpty())
        }
    }
}
