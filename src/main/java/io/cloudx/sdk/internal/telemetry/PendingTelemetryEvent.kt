/*
 * Stores an endpoint and event pair as a JSON string and reads it back. parse returns null when
 * either field is missing or blank, because optString yields "" for an absent key.
 */
package io.cloudx.sdk.internal.telemetry

import org.json.JSONObject

internal data class PendingTelemetryEvent(
    val endpointUrl: String,
    val event: String,
) {
    fun toJson(): String = JSONObject()
        .put("endpointUrl", endpointUrl)
        .put("event", event)
        .toString()

    companion object {
        fun parse(jsonString: String): PendingTelemetryEvent? {
            val json = JSONObject(jsonString)
            val endpointUrl = json.optString("endpointUrl")
            val event = json.optString("event")
            return if (endpointUrl.isNotBlank() && event.isNotBlank()) {
                PendingTelemetryEvent(endpointUrl = endpointUrl, event = event)
            } else null
        }
    }
}
