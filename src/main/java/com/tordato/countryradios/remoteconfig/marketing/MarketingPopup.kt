/*
 * Parses the MARKETING_POPUP remote-config JSON into a list of popup configs, each with its
 * sessions and tiles; a parse either yields every popup or throws.
 */
package com.tordato.countryradios.remoteconfig.marketing

import org.json.JSONObject

/**
 * UNKNOWN is where the parser lands for any name that matches no other constant.
 */
enum class PromotedFunction { RADIOS, PODCASTS, LOCALS, WORLD, UNKNOWN }

/** A tile of the popup: a station or podcast with its title and image. */
data class MarketingPopupItem(val id: Long, val title: String, val imageUrl: String)

/** One marketing popup of MARKETING_POPUP, shown in the listed sessions. */
data class MarketingPopupConfig(
    val isEnabled: Boolean,
    val popupId: String,
    val promotedFunction: PromotedFunction,
    val sessions: List<Int>,
    val title: String,
    val subtitle: String,
    val actionButtonText: String,
    val items: List<MarketingPopupItem>,
    val isSkipIfFeatureClicked: Boolean,
)

data class MarketingPopup(val popups: List<MarketingPopupConfig>) {
    companion object {
        fun getDefault() = MarketingPopup(emptyList())
    }
}

object MarketingPopupParser {
    /** {"popups":[{"enabled","popup_id","promoted_function","sessions":[..],"title","subtitle","action_button","items":[{"id","title","image"}],"skip_if_feature_clicked"}]} */
    fun parse(json: String): MarketingPopup {
        // With no popups array the result is the empty default; text that is not a JSON object
        // still throws JSONException.
        val array = JSONObject(json).optJSONArray("popups") ?: return MarketingPopup.getDefault()
        val popups = (0 until array.length()).map { i ->
            val p = array.getJSONObject(i)
            val sessions = p.optJSONArray("sessions")
            val items = p.optJSONArray("items")
            // popup_id and each item's id are required and throw JSONException when missing; every
            // other field falls back: enabled to true, skip_if_feature_clicked to false, texts to
            // empty strings, lists to empty. promoted_function is upper-cased before lookup, so
            // "podcasts" gives PODCASTS, while an absent value (an empty string) or an unknown one
            // makes valueOf throw and gives UNKNOWN.
            MarketingPopupConfig(
                isEnabled = p.optBoolean("enabled", true),
                popupId = p.getString("popup_id"),
                promotedFunction = runCatching { PromotedFunction.valueOf(p.optString("promoted_function").uppercase()) }
                    .getOrDefault(PromotedFunction.UNKNOWN),
                sessions = sessions?.let { s -> (0 until s.length()).map { s.getInt(it) } }.orEmpty(),
                title = p.optString("title"),
                subtitle = p.optString("subtitle"),
                actionButtonText = p.optString("action_button"),
                items = items?.let { s ->
                    (0 until s.length()).map { s.getJSONObject(it).let { o -> MarketingPopupItem(o.getLong("id"), o.optString("title"), o.optString("image")) } }
                }.orEmpty(),
                isSkipIfFeatureClicked = p.optBoolean("skip_if_feature_clicked", false),
            )
        }
        return MarketingPopup(popups)
    }
}
