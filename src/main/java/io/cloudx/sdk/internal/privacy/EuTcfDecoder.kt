package io.cloudx.sdk.internal.privacy

import io.cloudx.sdk.internal.Logger

/**
 * Decoder for IAB TCF (Transparency and Consent Framework) strings.
 *
 * Vendor consent section used here:
 * - Bits 213-228: MaxVendorId (16 bits)
 * - Bit 229: IsRangeEncoding (1 bit)
 *
 * BitField encoding: one bit per vendor follows bit 229.
 *
 * Range encoding:
 *   - Bits 230-241: NumEntries (12 bits)
 *   - Bits 242+: Vendor range entries
 *     - Single vendor entry: IsRange (1 bit, 0) + VendorId (16 bits)
 *     - Vendor range: IsRange (1 bit, 1) + StartVendorId (16 bits) + EndVendorId (16 bits)
 *   → [isVendorInRange] walks these entries to check if a specific vendor ID is included.
 */
internal class EuTcfDecoder(
    private val cloudxTcfVendorId: Int,
) {

    private val logger = Logger.buildTagOnly("EuTcfDecoder")

    /**
     * Decodes TCF consent string.
     *
     * @param tcfString The TCF consent string to decode
     * @return Decoded consent information, or null if decoding fails
     */
    fun decodeTcf(tcfString: String): GppConsent? {
        // Any exception here loses every field, and the method returns null.
        return try {
            val binaryString = ConsentBitReader.decodeToBinary(tcfString)

            logger.info("Decoded TCF bit string length: ${binaryString.length} bits")

            // Purpose 1 and Purpose 2 consent bits
            val purposeOneConsent = ConsentBitReader.isBitSet(binaryString, 152)
            // Bits 152 and 153 are the consent flags for Purpose 1 and Purpose 2.
            val purposeTwoConsent = ConsentBitReader.isBitSet(binaryString, 153)

            // Check if specific vendor has consent
            val hasVendorConsent = hasVendorConsent(binaryString)

            GppConsent(
                purpose1 = purposeOneConsent,
                purpose2 = purposeTwoConsent,
                vendorConsent = hasVendorConsent
            )
        } catch (e: Exception) {
            logger.error("TC string decode failed", e)
            null
        }
    }

    /**
     * Returns whether [cloudxTcfVendorId] has consent according to the binary string.
     */
    private fun hasVendorConsent(binaryString: String): Boolean {
        // Failures in this section return false but keep the purpose bits already decoded.
        try {
            // Need at least positions 213-229 for vendor section (17 bits minimum)
            if (binaryString.length < 230) {
                logger.warn("TCF string too short (${binaryString.length} bits), missing vendor consent section")
                return false
            }

            // Bits 213-228: MaxVendorId (16 bits)
            val maxVendorId = ConsentBitReader.readBits(binaryString, 213, 16)

            // A vendor ID above MaxVendorId cannot appear in either encoding.
            if (maxVendorId < cloudxTcfVendorId) {
                logger.info("Vendor $cloudxTcfVendorId is beyond MaxVendorId ($maxVendorId), no consent")
                return false
            }

            // Bit 229: IsRangeEncoding (1 bit)
            val isRangeEncoding = ConsentBitReader.isBitSet(binaryString, 229)

            return if (isRangeEncoding) {
                isVendorInRange(binaryString)
            } else {
                isVendorInBitField(binaryString)
            }
        } catch (e: Exception) {
            logger.error("Failed to parse vendor consent", e)
            return false
        }
    }

    /**
     * Returns true if [cloudxTcfVendorId] has consent in BitField encoding.
     *
     * Vendor `cloudxTcfVendorId` is at bit `229 + cloudxTcfVendorId`.
     */
    private fun isVendorInBitField(binaryString: String): Boolean {
        // Vendor IDs start at 1, so vendor 1 sits at bit 230. For example, vendor 10 is at bit
        // 239.
        val position = 229 + cloudxTcfVendorId

        if (position >= binaryString.length) {
            logger.warn("BitField too short for vendor $cloudxTcfVendorId")
            return false
        }

        return ConsentBitReader.isBitSet(binaryString, position)
    }

    /**
     * Returns true if [cloudxTcfVendorId] is included in the Range encoding.
     *
     * Entry layout:
     * - NumEntries: bits 230-241 (12 bits)
     * - Entries start at bit 242.
     * - Each entry begins with a 1-bit type flag:
     *   - 1 → vendor range: StartVendorId (16) + EndVendorId (16)
     *   - 0 → single vendor: VendorId (16)
     */
    private fun isVendorInRange(binaryString: String): Boolean {
        var position = 242 // Bits 230-241: NumEntries (12 bits), start at bit 242 to iterate entries.

        // Reading NumEntries at bits 230-241 needs at least 242 bits, so a 242-bit string passes
        // this check.
        if (position > binaryString.length) {
            logger.warn("Range encoding too short, missing NumEntries")
            return false
        }

        val numEntries = ConsentBitReader.readBits(binaryString, 230, 12)

        // NumEntries is 12 bits, so at most 4095 entries. repeat is inline, so each return exits
        // the whole method.
        repeat(numEntries) { i ->
            // Read IsRange bit (1 bit)
            if (position + 1 > binaryString.length) {
                logger.warn("Range encoding too short at entry $i")
                return false
            }

            val isRange = ConsentBitReader.isBitSet(binaryString, position)
            if (!isRange) {
                // Single vendor: IsRange=0 + VendorId (16 bits)
                position += 1 // Skip IsRange bit
                // 16 bits are needed after the type flag for the single vendor ID.
                if (position + 16 > binaryString.length) {
                    logger.warn("Range encoding too short for single vendor ID")
                    return false
                }

                val vendorId = ConsentBitReader.readBits(binaryString, position, 16)
                if (vendorId == cloudxTcfVendorId) {
                    return true
                }

                position += 16 // Skip VendorId
            } else {
                // Vendor range: IsRange=1 + StartVendorId (16 bits) + EndVendorId (16 bits)
                position += 1 // Skip IsRange bit
                // For example, a range entry at 242 spans bits 242-274, and the next entry starts
                // at 275.
                if (position + 32 > binaryString.length) {
                    logger.warn("Range encoding too short for vendor range")
                    return false
                }

                val startVendorId = ConsentBitReader.readBits(binaryString, position, 16)
                position += 16

                val endVendorId = ConsentBitReader.readBits(binaryString, position, 16)
                position += 16

                // The range is inclusive at both ends. If StartVendorId is greater than
                // EndVendorId, the range is empty and never matches.
                if (cloudxTcfVendorId in startVendorId..endVendorId) {
                    return true
                }
            }
        }

        // Reached when no entry matches, including when NumEntries is 0.
        return false
    }
}
