/*
 * Exercises consent decisions built from the IAB keys in the SDK's shared preferences.
 * ConsentManager2 answers from whatever TCF, GPP or US Privacy values are stored when it is asked,
 * so writes made after it is built still change its answer. PrivacyForwarder watches the same
 * preferences and pushes the resulting settings to each registered PrivacyAware handler. Manual
 * consent lives in the process-wide ConsentState, which every test resets afterwards. The consent
 * strings are assembled bit by bit by the helpers at the end, so a test can flip one purpose or
 * opt-out field and watch the decision follow it.
 */
package io.cloudx.sdk.internal.privacy

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import io.cloudx.sdk.adapter.PrivacyAware
import io.cloudx.sdk.adapter.PrivacyContext
import io.cloudx.sdk.adapter.PrivacySettings
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.geo.GeoInfo
import io.cloudx.sdk.internal.telemetry.EventPoster
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.telemetry.TelemetrySdkContext
import io.cloudx.sdk.internal.time.ElapsedTimer
import io.cloudx.sdk.internal.util.DeviceInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is the preferences file the SDK reads through DeviceInfo, so values written here are
     * exactly what the manager and the forwarder see.
     */
    private val prefs: SharedPreferences = DeviceInfo.sharedPreferences(context)

    /**
     * ConsentState is a singleton shared by every test, so a value left set by one test would leak
     * into the next; all three fields go back to null.
     */
    @After
    fun resetConsentState() {
        ConsentState.consentGiven = null
        ConsentState.consentOverride = null
        ConsentState.consentListener = null
    }

    @Test
    fun storedTcfStringDecidesGdprOptOut() {
        val manager = ConsentManager2(context, geo("gdpr-applies" to "true"))
        // commit writes synchronously, unlike apply, so the very next isOptedOut call already sees
        // the new string.
        prefs.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", tcf(purpose2 = true)).commit()
        assertFalse(manager.isOptedOut())

        prefs.edit().putString("IABTCF_TCString", tcf(purpose2 = false)).commit()
        // Only purpose 2 changes between the two strings, and withholding it turns the answer into
        // an opt-out; the effective section list then holds just 2.
        assertTrue(manager.isOptedOut())
        assertEquals(listOf(2), manager.getEffectiveSectionIds())
    }

    @Test
    fun storedGppSectionOutranksUsPrivacyString() {
        // The geo headers name a US country and no gdprApplies key is written, so the US strings
        // are the ones this manager weighs.
        val manager = ConsentManager2(context, geo("cloudfront-viewer-country-iso3" to "USA"))
        prefs.edit()
            .putString("IABUSPrivacy_String", "1YNN")
            .putString("IABGPP_HDR_GppString", "DBABLA~" + usNational(saleOptOut = 1))
            .putString("IABGPP_GppSID", "7")
            .commit()
        // Both a US Privacy string and a GPP US National section with SaleOptOut 1 are stored; the
        // GPP section wins and the manager reports an opt-out.
        assertTrue(manager.isOptedOut())

        // Only the GPP string is removed and the section id stays, yet the manager falls back to
        // the US Privacy string, which on its own gives no opt-out.
        prefs.edit().remove("IABGPP_HDR_GppString").commit()
        assertFalse(manager.isOptedOut())
        // The new US Privacy string differs from the old one only in its third character, and that
        // alone turns the answer into an opt-out.
        prefs.edit().putString("IABUSPrivacy_String", "1YYN").commit()
        assertTrue(manager.isOptedOut())
    }

    @Test
    fun forwarderPushesStoredConsentToEachHandler() {
        val received = mutableListOf<PrivacySettings>()
        val handler = object : PrivacyAware {
            override fun updatePrivacySettings(privacyContext: PrivacyContext) {
                received += privacyContext.settings
            }
        }
        // The handler is keyed by Mintegral, and telemetry comes from the tracker helper below.
        val forwarder = PrivacyForwarder(context, telemetry = tracker(), handlers = mapOf(AdNetwork.Mintegral to handler))
        // Listening starts before the writes, so the preference changes below reach the forwarder.
        forwarder.startListening()

        prefs.edit()
            .putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_TCString", tcf(purpose2 = true))
            .putString("IABGPP_HDR_GppString", "DBABLA~" + usNational(saleOptOut = 1))
            .putString("IABGPP_GppSID", "7")
            .commit()
        // Pushes are posted to the main looper; draining it here makes the handler's calls happen
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Each write in the batch may cause its own push, and only the last push reflects all of
        // them.
        val pushed = received.last()
        // The TCF string gives hasUserConsent true and the GPP sale opt-out gives isDoNotSell
        // true, both in one settings object.
        assertEquals(true, pushed.hasUserConsent)
        assertEquals(true, pushed.isDoNotSell)

        // A manual consent change is forwarded without draining the looper and shows up as
        // manualHasUserConsent, separate from the stored strings.
        ConsentState.INSTANCE.setConsentGiven(false)
        assertEquals(false, received.last().manualHasUserConsent)
        // The forwarder is unregistered so it does not keep reacting to preference writes made by
        // other tests.
        forwarder.stopListening()
    }

    /**
     * The raw header pairs go into GeoInfo's second argument; the first map stays empty and the
     * third value is null.
     */
    private fun geo(vararg raw: Pair<String, String>) = GeoInfo(emptyMap(), mapOf(*raw), null)

    private fun tracker() = MetricsTracker2(
        TelemetrySdkContext("app", "1", "1", "1", null, "android", null, "dev", "phone", "15", "", null, null, 1f, true, 35, null),
        "", null, EventPoster(context, "key"), timeProvider = ElapsedTimer(),
    )

    /**
     * Left-pads the binary form with zeros to the width; for example bits(2, 6) gives 000010. A
     * value wider than the width keeps all its digits, so the caller must choose widths that fit.
     */
    private fun bits(value: Int, width: Int) = Integer.toBinaryString(value).padStart(width, '0')

    private fun encode(bitString: String): String {
        // Rounds the length up to whole bytes by padding zeros on the right; for example 10 bits
        // become 16, giving 2 bytes.
        val padded = bitString.padEnd((bitString.length + 7) / 8 * 8, '0')
        // Each 8-bit slice is parsed as 0 to 255, and toByte keeps the same bits even when the
        // byte is negative. The bytes are then written as URL-safe Base64 without '=' padding.
        val bytes = ByteArray(padded.length / 8) { padded.substring(it * 8, it * 8 + 8).toInt(2).toByte() }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    /** A TCF v2 core string: purpose 1 consented, vendor 1510 listed by range encoding. */
    private fun tcf(purpose2: Boolean) = encode(
        bits(2, 6) + "0".repeat(146) +                       // version, then the fields up to bit 152
            "1" + (if (purpose2) "1" else "0") + "0".repeat(22) + // PurposesConsent
            "0".repeat(24 + 1 + 12) +                          // LI transparency, purpose one treatment, CC
            bits(1510, 16) + "1" + bits(1, 12) + "0" + bits(1510, 16) // MaxVendorId, range, one single entry
    )

    /** A GPP US National core segment: version 1, six notices, then SaleOptOut and SharingOptOut. */
    private fun usNational(saleOptOut: Int) = encode(bits(1, 6) + "01".repeat(6) + bits(saleOptOut, 2) + bits(2, 2) + "0".repeat(8))
}
