/*
 * Holds decoded consent fields from one GPP section and reduces them to a single opt-out flag.
 */
package io.cloudx.sdk.internal.privacy

internal data class GppConsent(
    val saleOptOut: Int? = null,
    val sharingOptOut: Int? = null,
    val purpose1: Boolean? = null,
    val purpose2: Boolean? = null,
    val vendorConsent: Boolean? = null
) {
    /**
     * Any explicit opt-out or refusal wins; an instance with saleOptOut, purpose1, purpose2 and
     * vendorConsent all null, such as GppConsent(), also counts as opted out.
     */
    val isOptedOut: Boolean
        get() = when {
            saleOptOut == 1 -> true
            sharingOptOut == 1 -> true
            purpose1 == false || purpose2 == false || vendorConsent == false -> true
            else -> purpose1 == null && purpose2 == null && vendorConsent == null && saleOptOut == null
        }
}
