/*
 * Passes the consent and do-not-sell flags from the privacy context on to Unity Ads.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import com.unity3d.ads.UnityAds
import io.cloudx.sdk.adapter.PrivacyAware
import io.cloudx.sdk.adapter.PrivacyContext

/**
 * Handles privacy information sharing with a mediation partner.
 */
@Keep
object PrivacyHandler : PrivacyAware {

    override fun updatePrivacySettings(params: PrivacyContext) {
        val logger = params.logger
        val settings = params.settings

        logger.info(
            "updatePrivacySettings(hasUserConsent=${settings.hasUserConsent}, isDoNotSell=${settings.isDoNotSell})"
        )
        try {
            // A null flag leaves the matching Unity setting untouched, and a true do-not-sell
            // becomes a Unity user opt-out.
            settings.hasUserConsent?.let { UnityAds.setUserConsent(it) }
            settings.isDoNotSell?.let { UnityAds.setUserOptOut(it) }
        } catch (ex: Exception) {
            logger.error("Failed to update Unity Ads privacy settings", ex)
        }
    }
}
