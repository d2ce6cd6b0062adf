package io.cloudx.sdk.internal.privacy

import io.cloudx.sdk.adapter.PrivacySettings

/**
 * Privacy settings implementation for adapter communication.
 */
internal data class CXAdapterPrivacySettings(
    private val hasUserConsent: Boolean?,
    override val isDoNotSell: Boolean?,
    private val manualHasUserConsent: Boolean?,
    private val manualIsDoNotSell: Boolean?,
) : PrivacySettings {
    override val ccpaConsent: Boolean? get() = hasUserConsent
    override val gdprConsent: Boolean? get() = manualIsDoNotSell
    override val coppaStatus: Boolean? get() = manualHasUserConsent
}
