/*
 * Reads the GPP string and section ID list from SharedPreferences and decodes single sections into
 * GppConsent values. Each public call rereads preferences, since no values are kept between calls.
 * extractSectionPayload pairs each listed SID with the payload at the same position after the
 * header, and parseSection hands that payload to the TCF or US decoder. Read failures are logged
 * and returned as null.
 */
package io.cloudx.sdk.internal.privacy

import android.content.Context
import android.content.SharedPreferences
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.util.DeviceInfo

internal class GppProvider(
    private val preferences: SharedPreferences,
    private val siteId: Int = 1510,
) : ConsentInfo {

    companion object {
        fun create(context: Context): GppProvider = GppProvider(DeviceInfo.sharedPreferences(context))
    }

    private val logger = Logger.buildTagOnly("GPPProvider")
    private val tcfParser = EuTcfDecoder(siteId)
    private val usParser = UsPrivacyDecoder()

    /**
     * A blank string is treated as absent; a read failure, such as a non-string value under the
     * key, is logged and gives null.
     */
    override fun getConsentString(): String? = try {
        preferences.getString("IABGPP_HDR_GppString", null)?.takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        logger.error("Failed to read GPP string", e)
        null
    }

    /**
     * Returns the core of the section-2 payload, or null when either key is missing or section 2
     * isn't listed.
     */
    override fun getIabString(): String? {
        val gppString = getConsentString() ?: return null
        val sectionIds = getVendorIds() ?: return null
        return if (sectionIds.contains(2)) extractSectionPayload(gppString, sectionIds, 2) else null
    }

    /**
     * Accepts '_' or ',' as separators, e.g. " 2_7,7 " becomes [2, 7]: pieces that aren't integers
     * are dropped, duplicates are removed and an empty result is null.
     */
    override fun getVendorIds(): List<Int>? = try {
        preferences.getString("IABGPP_GppSID", null)
            ?.takeIf { it.isNotBlank() }
            ?.trim()
            ?.split(Regex("[_,]"))
            ?.mapNotNull { it.trim().toIntOrNull() }
            ?.toList()
            ?.distinct()
            ?.takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        logger.error("Failed to read or parse GPP SID", e)
        null
    }

    override fun getConsentRequest(region: PrivacyRegion?): GppConsent? {
        val gppString = getConsentString() ?: return null
        val sectionIds = getVendorIds() ?: return null

        // With a region, only that one section is parsed, so a missing or unparsable section
        // returns null without trying the others.
        if (region != null) {
            return when (region) {
                PrivacyRegion.EU_TCF -> parseSection(gppString, sectionIds, 2, ::parseTcf)
                PrivacyRegion.US_CA -> parseSection(gppString, sectionIds, 8, ::parseUsCa)
                PrivacyRegion.US_NATIONAL -> parseSection(gppString, sectionIds, 7, ::parseUsNational)
            }
        }

        // Without a region, prefer the first US section that reports an opt-out.
        val parsed = listOfNotNull(
            parseSection(gppString, sectionIds, 8, ::parseUsCa),
            parseSection(gppString, sectionIds, 7, ::parseUsNational)
        )
        // If neither section reports an opt-out, section 8 is returned ahead of section 7 when
        // both parsed.
        return parsed.firstOrNull { it.isOptedOut } ?: parsed.firstOrNull()
    }

    // Decodes the core segment of a standalone TCF string.
    override fun getConsentForVendor(vendorId: String): GppConsent? =
        tcfParser.decodeTcf(vendorId.substringBefore('.'))

    private fun parseSection(
        gppString: String,
        sectionIds: List<Int>,
        sectionId: Int,
        parser: (String) -> GppConsent?
    ): GppConsent? {
        // Checking membership first skips extraction, and its logging, when the SID isn't listed.
        if (!sectionIds.contains(sectionId)) return null
        return extractSectionPayload(gppString, sectionIds, sectionId)?.let(parser)
    }

    private fun extractSectionPayload(
        gppString: String,
        sectionIds: List<Int>,
        sectionId: Int
    ): String? {
        // Blank pieces are dropped before counting, so for "H~A~B" with SIDs [7, 8] the parts are
        // [H, A, B] and section 8 maps to B.
        val parts = gppString.split("~").filter { it.isNotBlank() }

        if (parts.size < 2) {
            logger.warn(
                "Malformed GPP string: expected at least 2 parts (header + sections), got ${parts.size}"
            )
            return null
        }

        val sectionParts = parts.drop(1)
        // Payloads are matched to SIDs by position, so the counts must agree or no section is
        // returned.
        if (sectionIds.size != sectionParts.size) {
            logger.warn(
                "GPP string mismatch: ${sectionIds.size} SIDs but ${sectionParts.size} section payloads"
            )
            return null
        }

        val sectionIndex = sectionIds.indexOf(sectionId).takeIf { it >= 0 } ?: run {
            logger.debug("SID $sectionId not present in GPP string")
            return null
        }

        if (sectionIndex < 0 || sectionIndex >= sectionParts.size) {
            logger.warn("SID index $sectionIndex out of bounds for ${sectionParts.size} payloads")
            return null
        }

        // Only the core segment, before any '.'-separated subsections, is decoded.
        return sectionParts[sectionIndex].substringBefore('.')
    }

    private fun parseTcf(payload: String) = tcfParser.decodeTcf(payload)
    private fun parseUsCa(payload: String) = usParser.decodeUsCa(payload)
    private fun parseUsNational(payload: String) = usParser.decodeUsNational(payload)
}
