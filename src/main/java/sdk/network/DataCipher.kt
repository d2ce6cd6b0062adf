/*
 * init has to run before encrypt or decrypt, because both throw IllegalStateException from
 * requireKey while no key is loaded; CrowdDatabaseHelperCompanion calls it when it creates the
 * database helper. init either loads the saved key or generates one and saves it. Both other
 * methods use that one shared key, and each encrypt draws its own random IV.
 */
package sdk.network

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encryption at rest of the measurement and stats values: AES-256-GCM under a key made once per
 * install and kept in the app's private preferences. A value is Base64(IV ‖ ciphertext+tag).
 */
object DataCipher {
    private const val PREFS = "sdk_network_cipher"
    private const val KEY = "data_key"
    private const val IV_BYTES = 12
    private const val TAG_BITS = 128

    @Volatile private var key: SecretKey? = null

    @JvmStatic
    fun init(context: Context) {
        // The unlocked check skips the lock once a key is loaded. The second check, inside the
        // lock, keeps two racing threads from each generating and saving a different key.
        if (key != null) return
        synchronized(this) {
            if (key != null) return
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val stored = prefs.getString(KEY, null)
            key = if (stored != null) {
                SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
            } else {
                KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also {
                    // apply() writes to disk asynchronously, but the key is already in memory for
                    // this process.
                    prefs.edit().putString(KEY, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).apply()
                }
            }
        }
    }

    private fun requireKey(): SecretKey = key ?: throw IllegalStateException("DataCipher has no key yet")

    @JvmStatic
    fun encrypt(plain: String): String {
        // Each call gets a fresh 12-byte IV, because GCM must never reuse an IV under the same
        // key. The same text therefore encrypts differently every time.
        val iv = ByteArray(IV_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, requireKey(), GCMParameterSpec(TAG_BITS, iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(encrypted: String): String {
        val bytes = Base64.decode(encrypted, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The IV is read back from the first 12 bytes. Everything after it is the ciphertext
        // followed by the 16-byte tag.
        cipher.init(Cipher.DECRYPT_MODE, requireKey(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_BYTES))
        // A 5-byte text is stored as 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters. A
        // wrong key or an altered value makes doFinal throw instead of returning text.
        return String(cipher.doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES), Charsets.UTF_8)
    }
}
