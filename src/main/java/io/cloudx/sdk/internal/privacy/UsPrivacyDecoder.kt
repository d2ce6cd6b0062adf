package io.cloudx.sdk.internal.privacy

import io.cloudx.sdk.internal.Logger

/**
 * Decoder for US Privacy strings (US-CA and US National).
 */
internal class UsPrivacyDecoder {

    private val logger = Logger.buildTagOnly("UsPrivacyDecoder")

    /**
     * Decodes US-CA Privacy String (CCPA).
     *
     * @return Decoded consent information, or null if decoding fails
     */
    fun decodeUsCa(uspString: String): GppConsent? {
        return try {
            // Any exception from decoding is caught below, and the method then returns null.
            val binaryString = ConsentBitReader.decodeToBinary(uspString)

            // SaleOptOut field (2 bits)
            val saleOptOut = readBits(binaryString, 12, 2)

            // SharingOptOut field (2 bits)
            val sharingOptOut = readBits(binaryString, 14, 2)

            // Either field is null when the bit string is too short for it. Unlike
            // decodeUsNational, no default is applied here.
            GppConsent(
                saleOptOut = saleOptOut,
                sharingOptOut = sharingOptOut
            )
        } catch (e: Exception) {
            logger.error("US-CA decode failed", e)
            null
        }
    }

    /**
     * Decodes US National Privacy String.
     *
     * @return Decoded consent information, or null if decoding fails
     */
    fun decodeUsNational(uspString: String): GppConsent? {
        return try {
            val binaryString = ConsentBitReader.decodeToBinary(uspString)

            // If the string is shorter than 20 bits, all three reads return null rather than
            // throwing.
            val saleOptOut = readBits(binaryString, 18, 2)
            val sharingOptOut = readBits(binaryString, 20, 2)
            val fallbackOptOut = readBits(binaryString, 22, 2)

            // The sale opt-out defaults to 0 when missing. The sharing opt-out is null only when
            // both the 20-21 and 22-23 fields are unavailable.
            GppConsent(
                saleOptOut = saleOptOut ?: 0,
                // Uses the following 2-bit field when the sharing opt-out field is not available
                sharingOptOut = sharingOptOut ?: fallbackOptOut
            )
        } catch (e: Exception) {
            logger.error("US-National decode failed", e)
            null
        }
    }

    /**
     * Reads bits from a binary string at the given position with the specified length.
     * @param binary The binary string to read from
     * @param start The starting position (0-indexed)
     * @param length The number of bits to read
     * @return The integer value of the bits, or null if the range is out of bounds
     */
    private fun readBits(binary: String, start: Int, length: Int): Int? {
        // The range may end exactly at the string's end. For example, start 12 with length 2 needs
        // at least 14 bits.
        return if (start + length <= binary.length) {
            val bits = binary.substring(start, start + length)
            // Null if the slice holds anything other than '0' or '1'.
            bits.toIntOrNull(2)
        } else {
            null
        }
    }
}
