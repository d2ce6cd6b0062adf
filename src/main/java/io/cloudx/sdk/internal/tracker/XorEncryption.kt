package io.cloudx.sdk.internal.tracker

import android.util.Base64
import java.security.MessageDigest

/**
 * The tracking protocol's payload encoding. The secret is the SHA-256 digest of the account id;
 * the payload's UTF-8 bytes are XORed with it (repeated) and sent as Base64. The campaign id is
 * the account id in Base64, so that the backend can derive the same secret.
 */
internal object XorEncryption {

    fun generateXorSecret(accountId: String): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(accountId.toByteArray(Charsets.UTF_8))

    fun generateCampaignIdBase64(accountId: String): String =
        Base64.encodeToString(accountId.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    fun encrypt(payload: String, secret: ByteArray): String {
        val bytes = payload.toByteArray(Charsets.UTF_8)
        for (i in bytes.indices) {
            bytes[i] = (bytes[i].toInt() xor secret[i % secret.size].toInt()).toByte()
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
