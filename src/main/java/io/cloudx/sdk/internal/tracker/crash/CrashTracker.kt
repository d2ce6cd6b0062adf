/*
 * Stores at most one crash payload in private SharedPreferences and sends it on a later call as an
 * SDK_CRASH event. cacheCrash builds the payload and writes it under a single key, so a newer
 * crash replaces an unsent one. sendPendingCrash reads that key and deletes it. It then encrypts
 * the payload with XorEncryption, using a secret and a campaign id both derived from the account
 * id, and passes the result to the event tracker. create opens the preferences store and builds
 * the tracker.
 */
package io.cloudx.sdk.internal.tracker.crash

import android.content.Context
import android.content.SharedPreferences
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.EventType
import io.cloudx.sdk.internal.tracker.PayloadBuilder
import io.cloudx.sdk.internal.tracker.XorEncryption
import io.cloudx.sdk.internal.util.DeviceInfo

internal class CrashTracker(
    private val accountId: String,
    private val eventTracker: EventTracker,
    private val payloadBuilder: PayloadBuilder,
    private val prefs: SharedPreferences,
) {

    companion object {
        private const val PREFS_NAME = "cloudx_crash_store"
        private const val KEY_PENDING_CRASH = "pending_crash_v2"

        fun create(
            context: Context,
            accountId: String,
            eventTracker: EventTracker,
            payloadBuilder: PayloadBuilder,
        ): CrashTracker {
            return CrashTracker(
                accountId = accountId,
                eventTracker = eventTracker,
                payloadBuilder = payloadBuilder,
                prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE),
            )
        }
    }

    /**
     * Caches the crash payload until it is sent
     */
    fun cacheCrash(errorMessage: String, stackTrace: String) {
        // The event id is the session id, as for every other tracked event.
        val payload = payloadBuilder.buildCrashPayload(DeviceInfo.currentSessionId(), errorMessage, stackTrace)

        // commit writes synchronously, unlike apply, so the payload is saved before the crash
        // handler returns and the process ends.
        prefs.edit().putString(KEY_PENDING_CRASH, payload).commit()
    }

    /**
     * Sends pending crash if exists and clears it
     */
    fun sendPendingCrash() {
        // With no stored crash there is nothing to send.
        val pendingPayload = prefs.getString(KEY_PENDING_CRASH, null) ?: return

        // The key is cleared before sending, so a send that fails later is not retried from this
        // store.
        prefs.edit().remove(KEY_PENDING_CRASH).apply()

        val xorSecret = XorEncryption.generateXorSecret(accountId)
        val campaignId = XorEncryption.generateCampaignIdBase64(accountId)
        val encryptedPayload = XorEncryption.encrypt(pendingPayload, xorSecret)

        eventTracker.trackEventAsync(
            encryptedPayload = encryptedPayload,
            campaignId = campaignId,
            eventType = EventType.SDK_CRASH,
        )
    }

}
