/*
 * Stateless helpers that reduce privacy inputs to a three-way answer, where null means no decision
 * and the caller falls back.
 */
package io.cloudx.sdk.internal.privacy

internal object ConsentUtils {

    /**
     * Returns true for consent and false for opt-out. A listed section 2 that fails to parse falls
     * through to the TCF string, which is decoded only when gdprApplies is exactly true.
     */
    fun resolveGdprConsent(gdprInfo: GdprInfo, consentInfo: ConsentInfo): Boolean? {
        if (consentInfo.getVendorIds()?.contains(2) == true) {
            consentInfo.getConsentRequest(PrivacyRegion.EU_TCF)?.let { return !it.isOptedOut }
        }

        if (gdprInfo.gdprApplies() == true) {
            gdprInfo.getGdprConsentString()
                ?.takeIf { it.isNotBlank() }
                ?.let { tcfString ->
                    consentInfo.getConsentForVendor(tcfString)?.let { return !it.isOptedOut }
                }
        }

        return null
    }

    fun resolveCcpaOptOut(privacyInfo: PrivacyInfo): Boolean? {
        val usPrivacy = privacyInfo.getPrivacyString()
        // The third character carries the flag, e.g. "1YN-" gives 'N' and so false; any other
        // character gives null.
        if (usPrivacy.isNullOrBlank() || usPrivacy.length < 3) return null
        return when (usPrivacy[2]) {
            'Y', 'y' -> true
            'N', 'n' -> false
            else -> null
        }
    }
}
