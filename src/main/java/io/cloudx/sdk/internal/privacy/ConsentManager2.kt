/*
 * Merges TCF, US privacy and GPP sources with a GeoInfo location into yes-or-no opt-out answers.
 * The interface methods delegate to tcfSource, usSource or gppSource, so this object can be handed
 * to ConsentUtils as any of those types. isOptedOut picks the GDPR or US path from the location
 * flags. Each path tries GPP sections first, then the TCF or US privacy string, then ConsentState,
 * and otherwise reports not opted out.
 */
package io.cloudx.sdk.internal.privacy

import android.content.Context
import io.cloudx.sdk.internal.geo.GeoInfo

internal class ConsentManager2(
    context: Context,
    private val geoLocator: GeoInfo,
    private val tcfSource: GdprInfo = GdprInfo.Factory.create(context),
    private val usSource: PrivacyInfo = PrivacyInfo.Factory.create(context),
    private val gppSource: ConsentInfo = ConsentInfo.Factory.create(context),
) : GdprInfo, PrivacyInfo, ConsentInfo {

    override fun getPrivacyString(): String? = usSource.getPrivacyString()
    override fun getConsentString(): String? = gppSource.getConsentString()
    override fun getIabString(): String? = gppSource.getIabString()
    override fun getVendorIds(): List<Int>? = gppSource.getVendorIds()
    override fun getConsentRequest(region: PrivacyRegion?): GppConsent? = gppSource.getConsentRequest(region)


    override fun getGdprConsentString(): String? = tcfSource.getGdprConsentString()
    override fun getConsentForVendor(vendorId: String): GppConsent? = gppSource.getConsentForVendor(vendorId)
    override fun gdprApplies(): Boolean? = tcfSource.gdprApplies()

    /**
     * Resolved consent is inverted into an opt-out, e.g. ConsentUtils returning true yields false;
     * when nothing resolves, ConsentState.consentGiven is inverted the same way and a null there
     * means not opted out.
     */
    fun isGdprOptedOut(): Boolean {
        ConsentUtils.resolveGdprConsent(this, gppSource)?.let { return !it }
        return ConsentState.consentGiven?.let { !it } ?: false
    }

    fun isUsOptedOut(): Boolean {
        // When isCalifornia is true, section 8 is tried before section 7. Otherwise only section 7 is
        // used.
        val consent = if (geoLocator.isCalifornia) {
            getConsentRequest(PrivacyRegion.US_CA) ?: getConsentRequest(PrivacyRegion.US_NATIONAL)
        } else {
            getConsentRequest(PrivacyRegion.US_NATIONAL)
        }
        // A parsed GPP section decides outright; the US privacy string and ConsentState are
        // consulted only when no section could be read.
        consent?.let { return it.isOptedOut }

        ConsentUtils.resolveCcpaOptOut(this)?.let { return it }

        return ConsentState.consentOverride ?: false
    }

    fun isEuRegion(): Boolean = geoLocator.isGdprApplies

    /**
     * Uses the GPP section IDs when gppSource has any; otherwise a non-blank TCF string alone
     * yields [2], and neither yields null.
     */
    fun getEffectiveSectionIds(): List<Int>? {
        return gppSource.getVendorIds() ?: run {
            val tcfString = getGdprConsentString()
            if (!tcfString.isNullOrBlank()) listOf(2) else null
        }
    }

    // Falls back to a GPP string built from the TCF consent string alone.
    fun getEffectiveGppString(): String? {
        gppSource.getConsentString()?.let { return it }
        val tcfString = getGdprConsentString()
        return if (!tcfString.isNullOrBlank()) "DBABMA~$tcfString" else null
    }

    val ccpaString: String? get() = getPrivacyString()

    /**
     * GDPR is checked before the US, so a location flagged as both follows the GDPR path; anywhere
     * else counts as not opted out.
     */
    fun isOptedOut(): Boolean {
        if (geoLocator.isGdprApplies) {
            return isGdprOptedOut()
        }
        if (geoLocator.isUsa) {
            return isUsOptedOut()
        }
        return false
    }
}
