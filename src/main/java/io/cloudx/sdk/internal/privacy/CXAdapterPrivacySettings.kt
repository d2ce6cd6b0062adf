/*
 * Wraps four nullable consent flags and returns each one unchanged through its PrivacySettings
 * getter, with no fallback between the resolved and manual values.
 */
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
    override fun getHasUserConsent(): Boolean? = hasUserConsent
    /**
     * The manual getters return exactly what the constructor caller passed, kept separate from the
     * resolved flags.
     */
    override fun getManualIsDoNotSell(): Boolean? = manualIsDoNotSell
    override fun getManualHasUserConsent(): Boolean? = manualHasUserConsent
}
