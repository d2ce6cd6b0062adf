/*
 * Persists a crash report to SharedPreferences as a JSON string so that it outlives the crashing
 * process, then uploads it on a later launch. cachePendingCrash builds the payload and stores it
 * under a single key, so a second crash before a send replaces the first one. sendPendingCrash
 * reads that key, clears it, and hands the parsed JSON to the uploader on the coroutine scope. The
 * two methods share only that preferences entry, so a crash goes out only if it was cached in an
 * earlier run than the send.
 */
package io.cloudx.sdk.internal.telemetry

import android.content.Context
import android.content.SharedPreferences
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.time.ElapsedTimer
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.DeviceInfo
import io.cloudx.sdk.internal.util.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class CrashTelemetryTracker(
    private val sdkInfo: TelemetrySdkContext,
    private val configTelemetryPayload: String,
    private val endpointUrl: String?,
    private val uploader: TelemetryHttpSender,
    private val preferences: SharedPreferences,
    private val timeSource: ElapsedTimer,
    private val scope: CoroutineScope = CoroutineScopes.createScope("CrashTelemetryTracker"),
) {
    private val logger = Logger.buildTagOnly("CrashTelemetryTracker")

    fun cachePendingCrash(message: String, stackTrace: String) {
        val jsonObject = JSONObject()
            .apply {
                put(
                    "header",
                    TelemetryEvents.createEvent(
                        DeviceInfo.generateId(),
                        System.currentTimeMillis(),
                        timeSource.elapsedSinceMark(),
                    )
                )
                put("sdk", sdkInfo.toJson())
                // An empty payload leaves the key out of the JSON entirely rather than writing an
                // empty string.
                if (configTelemetryPayload.isNotEmpty()) {
                    put("configTelemetryPayload", configTelemetryPayload)
                }
                put("message", message)
                put("stackTrace", stackTrace)
            }

        // commit blocks until the value is written, which matters when the process is about to die
        // after a crash, whereas an asynchronous apply might not finish.
        preferences
            .edit()
            .putString("pending_crash", jsonObject.toString())
            .commit() // written synchronously

        logger.debug("Crash cached for next launch: $message")
    }

    fun sendPendingCrash() {
        // With no endpoint the method returns before touching the stored crash, so the crash stays
        // cached for a later call.
        val url = endpointUrl ?: return

        val jsonString = preferences.getString("pending_crash", null) ?: return
        // Because the entry is removed before the upload starts, a failed send or a corrupt
        // payload is not retried on the next launch.
        preferences.edit().remove("pending_crash").apply() // remove immediately to not resend next time

        logger.debug("Found pending crash, sending telemetry")

        scope.launch {
            // Parsing happens inside the coroutine, so a malformed stored string is logged and
            // dropped rather than thrown to the caller.
            val json = runCatching { JSONObject(jsonString) }.getOrNull()
            if (json == null) {
                logger.error("Discarding corrupt pending crash payload")
                return@launch
            }

            val result = uploader.send(
                endpoint = url,
                payload = json,
            )
            if (result is Result.Success) {
                logger.debug("Crash telemetry sent successfully")
            }
            if (result is Result.Failure) {
                logger.error("Crash telemetry send failed: ${result.error.detail}")
            }
        }
    }

    companion object {
        fun create(
            context: Context,
            sdkInfo: TelemetrySdkContext,
            configTelemetryPayload: String,
            endpointUrl: String?,
            uploader: TelemetryHttpSender,
            timeSource: ElapsedTimer,
        ): CrashTelemetryTracker {
            // The store name is fixed, so every tracker built here reads and writes the same
            // pending_crash entry, and the default coroutine scope is used.
            val preferences = context.getSharedPreferences("cloudx_crash_telemetry_store", Context.MODE_PRIVATE)
            return CrashTelemetryTracker(
                preferences = preferences,
                sdkInfo = sdkInfo,
                configTelemetryPayload = configTelemetryPayload,
                uploader = uploader,
                endpointUrl = endpointUrl,
                timeSource = timeSource,
            )

        }
    }
}
