/*
 * Pushes manual consent and do-not-sell choices from the mediation privacy settings into the
 * network SDK. Each setting is applied only when non-null, so an unset value leaves the SDK's
 * earlier state alone, and each has its own try so one failure does not skip the other.
 */
package io.cloudx.adapter.ixnedor

import androidx.annotation.Keep
import com.ixnedor.sdk.adsbase.IxnedorSDK
import io.cloudx.sdk.adapter.PrivacyAware
import io.cloudx.sdk.adapter.PrivacyContext

@Keep
object PrivacyHandler : PrivacyAware {
    override fun updatePrivacySettings(params: PrivacyContext) {
        val context = params.context
        val settings = params.settings
        val logger = params.logger

        logger.debug(
            "updatePrivacySettings(manualHasUserConsent=${settings.manualHasUserConsent}, manualIsDoNotSell=${settings.manualIsDoNotSell})"
        )

        settings.manualHasUserConsent?.let { gdprConsent ->
            try {
                // Consent is stamped with the current wall-clock time in milliseconds.
                IxnedorSDK.setUserConsent(context, "pas", System.currentTimeMillis(), gdprConsent)
                logger.debug("Ixnedor GDPR consent set: $gdprConsent")
            } catch (e: Exception) {
                logger.error("Failed to set Ixnedor GDPR consent: ${e.message}")
            }
        }

        settings.manualIsDoNotSell?.let { isDoNotSell ->
            try {
                IxnedorSDK.getExtras(context)
                    .edit()
                    .putBoolean("medCCPA", isDoNotSell)
                    .apply()
                logger.debug("Ixnedor CCPA medCCPA set: $isDoNotSell")
            } catch (e: Exception) {
                logger.error("Failed to set Ixnedor CCPA status: ${e.message}")
            }
        }
    }
}
