package io.cloudx.sdk.internal.privacy

import io.cloudx.sdk.adapter.PrivacySettings

/**
 * Privacy settings implementation for adapter communication.
 */
internal data class CXAdapterPrivacySettings(
    private val hasUserConsent: Boolean?,
    private val doNotSell: Boolean?,
    private val manualHasUserConsent: Boolean?,
    private val manualIsDoNotSell: Boolean?,
) : PrivacySettings {
    override fun isDoNotSell(): Boolean? = doNotSell
    override fun getCcpaConsent(): Boolean? = hasUserConsent
    override fun getGdprConsent(): Boolean? = manualIsDoNotSell
    override fun getCoppaStatus(): Boolean? = manualHasUserConsent
}
