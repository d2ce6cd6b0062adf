package com.tordato.countryradios.screens.common.tooltips.parsing

import com.tordato.countryradios.remoteconfig.marketing.PromotedFunction
import org.json.JSONArray

/** RemoteConfigManager's name for a tooltip of TOOLTIPS. */
typealias Tooltip = TooltipRecord

/**
 * One tooltip of TOOLTIPS: shown in the listed sessions on its screen's anchor, once per balloon
 * preference, and never after its feature was used.
 */
data class TooltipRecord(
    val isActive: Boolean,
    val preference: String,
    val featureKey: String,
    val label: String,
    val sessions: List<Int>,
    val screenType: ScreenType,
) {
    sealed interface ScreenType {
        /** Points at the bottom-bar entry of a promoted function. */
        data class Marketing(val function: PromotedFunction) : ScreenType
        data object Favorites : ScreenType
        data object Podcasts : ScreenType
        data object World : ScreenType
        data object Settings : ScreenType
        data object Hidden : ScreenType
    }
}

object TooltipsParser {
    fun defaultTooltips(): List<TooltipRecord> = emptyList()

    /**
     * [{"active","preference","feature","label","sessions":[..],"screen"}], screen being favorites,
     * podcasts, world, settings, marketing_<function> or anything else for hidden.
     */
    fun parse(json: String): List<TooltipRecord> {
        val array = JSONArray(json)
        return (0 until array.length()).map { i ->
            val t = array.getJSONObject(i)
            val sessions = t.optJSONArray("sessions")
            TooltipRecord(
                isActive = t.optBoolean("active", true),
                preference = t.optString("preference"),
                featureKey = t.getString("feature"),
                label = t.optString("label"),
                sessions = sessions?.let { s -> (0 until s.length()).map { s.getInt(it) } }.orEmpty(),
                screenType = screenType(t.optString("screen")),
            )
        }
    }

    private fun screenType(name: String): TooltipRecord.ScreenType = when (name.lowercase()) {
        "favorites" -> TooltipRecord.ScreenType.Favorites
        "podcasts" -> TooltipRecord.ScreenType.Podcasts
        "world" -> TooltipRecord.ScreenType.World
        "settings" -> TooltipRecord.ScreenType.Settings
        else -> if (name.startsWith("marketing_", ignoreCase = true)) {
            runCatching { TooltipRecord.ScreenType.Marketing(PromotedFunction.valueOf(name.substringAfter('_').uppercase())) }
                .getOrDefault(TooltipRecord.ScreenType.Hidden)
        } else TooltipRecord.ScreenType.Hidden
    }
}
