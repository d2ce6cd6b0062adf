package io.cloudx.sdk.internal.tracker.bulk

import org.json.JSONObject

/**
 * One encrypted tracking event as the bulk endpoint takes it, and as it waits in the pending
 * store between sessions.
 */
internal data class EventAM(
    val impression: String,
    val campaignId: String,
    val eventName: String,
    val pathSegment: String,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("impression", impression)
        .put("campaignId", campaignId)
        .put("eventName", eventName)
        .put("pathSegment", pathSegment)

    fun toJsonLine(): String = toJson().toString()

    companion object {
        fun fromJsonLine(line: String): EventAM {
            val json = JSONObject(line)
            return EventAM(
                impression = json.getString("impression"),
                campaignId = json.getString("campaignId"),
                eventName = json.getString("eventName"),
                pathSegment = json.getString("pathSegment"),
            )
        }
    }
}
