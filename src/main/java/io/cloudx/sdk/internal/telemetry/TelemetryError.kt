/*
 * Holds an error code, message and optional cause, and writes them to JSON, leaving out errorCause
 * when it is null.
 */
package io.cloudx.sdk.internal.telemetry

import org.json.JSONObject

internal data class TelemetryError(
    val errorCode: Int,
    val errorMessage: String,
    val errorCause: String?
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("errorCode", errorCode)
        put("errorMessage", errorMessage)
        errorCause?.let { put("errorCause", it) }
    }
}
