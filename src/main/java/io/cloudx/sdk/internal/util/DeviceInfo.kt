package io.cloudx.sdk.internal.util

import android.content.Context
import io.cloudx.sdk.Logger
import io.cloudx.sdk.internal.state.AppState
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Small device and id helpers shared by the SDK.
 */
object DeviceInfo {
    /** The app's default preferences, where consent tools store the IAB privacy strings. */
    fun sharedPreferences(context: Context): android.content.SharedPreferences =
        android.preference.PreferenceManager.getDefaultSharedPreferences(context)

    fun uptimeMillis(): Long = android.os.SystemClock.uptimeMillis()

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    @JvmStatic
    fun generateId(): String = UUID.randomUUID().toString()

    /** The process's session id, made on first use. */
    @Synchronized
    fun currentSessionId(): String = AppState.sessionId ?: generateId().also { AppState.sessionId = it }

    /** Escapes the tracking payload's separator ";" (and "\\" itself), so a value stays one field. */
    fun escape(value: String): String = value.replace("\\", "\\\\").replace(";", "\\;")

    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    /** True, with a warning, when the ad is already destroyed and the call must be dropped. */
    fun checkDestroyed(destroyed: Boolean, logger: Logger, method: String): Boolean {
        if (destroyed) logger.warn("$method() called on a destroyed ad; ignored")
        return destroyed
    }
}
