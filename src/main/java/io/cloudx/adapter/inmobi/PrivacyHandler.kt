package io.cloudx.adapter.inmobi

import androidx.annotation.Keep
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
import io.cloudx.sdk.adapter.PrivacyAware
import io.cloudx.sdk.adapter.PrivacyContext
import org.json.JSONObject

/**
 * Handles privacy settings by configuring the InMobi Ads SDK with manual privacy flags.
 *
 * This object is annotated with `@Keep` to prevent obfuscation or removal by ProGuard/R8.
 */
@Keep
internal object PrivacyHandler : PrivacyAware {

    /**
     * Updates the InMobi SDK privacy settings using the provided context.
     *
     * Applies GDPR and DO_NOT_SELL values via `InMobiSdk.setPartnerGDPRConsent` and
     * `InMobiPrivacyCompliance.setDoNotSell`.
     *
     * @param params The [PrivacyContext] containing logger and privacy settings.
     */
    override fun updatePrivacySettings(params: PrivacyContext) {
        val logger = params.logger
        val settings = params.settings

        // Each setting is applied only when it is non-null. A null value sends nothing to the SDK
        // for that flag.
        logger.info(
            "updatePrivacySettings(" +
                    "manualHasUserConsent=${settings.manualHasUserConsent}, " +
                    "manualIsDoNotSell=${settings.manualIsDoNotSell}" +
                    ")"
        )

        // User consent, passed as the GDPR consent flag
        settings.manualHasUserConsent?.let {
            InMobiSdk.setPartnerGDPRConsent(
                JSONObject().put("gdpr_consent_available", it)
            )
        }

        // Do-not-sell flag
        settings.manualIsDoNotSell?.let {
            // Passed as-is, with no conversion, to the InMobi compliance API.
            InMobiPrivacyCompliance.setDoNotSell(it)
        }
    }
}
