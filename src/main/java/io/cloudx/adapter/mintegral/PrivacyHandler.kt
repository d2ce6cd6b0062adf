/*
 * Forwards the host's privacy choices to the Mintegral SDK. A set consent flag becomes status 1 or
 * 0, and an unset one falls back to the no-argument consent call. A set do-not-sell flag is passed
 * as the do-not-track status, and an unset one leaves it untouched.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import com.mbridge.msdk.out.MBridgeSDKFactory
import io.cloudx.sdk.adapter.PrivacyAware
import io.cloudx.sdk.adapter.PrivacyContext

/**
 * Privacy handler for Mintegral adapter.
 * Handles GDPR and CCPA consent updates from CloudX SDK.
 */
@Keep
internal object PrivacyHandler : io.cloudx.sdk.adapter.PrivacyAware {

    override fun updatePrivacySettings(params: PrivacyContext) {
        val logger = params.logger
        val privacySettings = params.settings
        val context = params.context

        logger.debug("updatePrivacySettings(" +
                "manualHasUserConsent=${privacySettings.manualHasUserConsent}, " +
                "manualIsDoNotSell=${privacySettings.manualIsDoNotSell}" +
                ")"
        )

        // Any exception thrown while applying settings is logged and swallowed, so it never
        // reaches the caller; settings applied before the throw stay in effect.
        try {
            val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()

            // Handle GDPR (hasUserConsent)
            privacySettings.manualHasUserConsent?.let { hasUserConsent ->
                mBridgeSDK.setConsentStatus(context, if (hasUserConsent) {
                    // true maps to 1 and false to 0.
                    1
                } else {
                    0
                }
                )
            } ?: run {
                // User hasn't made a choice, use default behavior
                mBridgeSDK.setConsentStatus(context)
            }

            // Handle CCPA (isDoNotSell)
            privacySettings.manualIsDoNotSell?.let { doNotTrack ->
                mBridgeSDK.setDoNotTrackStatus(context, doNotTrack)
            }
        } catch (e: Exception) {
            logger.error("Failed to update Mintegral privacy settings", e)
        }
    }
}
