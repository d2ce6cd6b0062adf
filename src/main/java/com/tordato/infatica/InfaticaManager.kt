package com.tordato.infatica

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.tordato.infatica.model.ConnectionStatus
import com.tordato.infatica.model.NotificationParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * No-op implementation that reports the integration as inactive:
 *
 *   - `loadStatus(context)` returns `false`.
 *   - `getStatus(context)` returns [SdkStatus.UNKNOWN].
 *   - `fetchSnapshot(context)` returns `null`.
 *   - `trackEvent(...)` is a no-op.
 *   - `logMessage(...)` is a no-op.
 *   - `start(...)` is a no-op.
 */
object InfaticaManager {

    /**
     * The result is constant, but the call still dispatches to IO, so callers always suspend here.
     */
    suspend fun loadStatus(context: Context): Boolean = withContext(Dispatchers.IO) {
        false
    }

    /**
     * No state is kept, so this never reflects an earlier loadStatus call.
     */
    fun getStatus(context: Context): SdkStatus = SdkStatus.UNKNOWN

    // Always returns null.
    suspend fun fetchSnapshot(context: Context): Any? = withContext(Dispatchers.IO) {
        null
    }

    fun trackEvent(
        activity: AppCompatActivity,
        enabled: Boolean,
        attempts: Int,
        delayMs: Long,
    ) {
        // no-op
    }

    fun logMessage(
        message: String,
        status: ConnectionStatus,
        context: Context,
    ) {
        // no-op
    }

    fun start(apiKey: String, notificationParams: NotificationParams, context: Context) {
        // no-op
    }
}
