/*
 * Carries the measured figures of one HTTP call; toJson always writes duration and writes each
 * other field only when it is non-null.
 */
package io.cloudx.sdk.internal.telemetry

import org.json.JSONObject

internal data class TelemetryHttp(
    val duration: Long,
    val httpCode: Int?,
    val requestSize: Long?,
    val responseSize: Long?,
    val error: TelemetryError?
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("duration", duration)
        httpCode?.let { put("httpCode", it) }
        requestSize?.let { put("requestSize", it) }
        responseSize?.let { put("responseSize", it) }
        error?.let { put("error", it.toJson()) }
    }
}
