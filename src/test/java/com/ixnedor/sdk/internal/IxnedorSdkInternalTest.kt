/*
 * Exercises the ad SDK's internals on Robolectric through its public entry points: initialization,
 * the bid token, and a rewarded ad's load and show. The bid token is Base64-encoded JSON read
 * after init. Its data section depends on user consent and on the remote telephony config, which
 * tests install in a shared singleton that is cleared after each test. Tests idle the main looper
 * by hand after init and after an ad load, because those results arrive on it.
 */
package com.ixnedor.sdk.internal

import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager
import android.util.Base64
import com.google.android.gms.ads.AdActivity
import com.ixnedor.sdk.adsbase.Ad
import com.ixnedor.sdk.adsbase.IxnedorRewardedAd
import com.ixnedor.sdk.adsbase.IxnedorSDK
import com.ixnedor.sdk.adsbase.adlisteners.AdEventListener
import com.ixnedor.sdk.adsbase.model.AdPreferences
import com.ixnedor.sdk.adsbase.remoteconfig.MetaData
import com.ixnedor.sdk.adsbase.remoteconfig.TelephonyDataConfig
import com.ixnedor.sdk.adsbase.remoteconfig.TelephonyMetadata
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The Ixnedor SDK's internals, run from the SDK's init, bid token and rewarded show. */
@RunWith(RobolectricTestRunner::class)
class IxnedorSdkInternalTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The telephony config lives in a singleton that outlives the test, so it is reset to null
     * after each one.
     */
    @After
    fun clearRemoteConfig() = MetaData.getInstance().setTelephonyMetadata(null)

    /**
     * Initializes with app id 4321 and no callback; the bid token's tagid carries the same id.
     */
    private fun init() = IxnedorSDK.initParams(context, "4321").init()

    /**
     * Decodes the token from Base64 with flags 0, the default, and parses the resulting text as
     * JSON.
     */
    private fun token(): JSONObject = JSONObject(String(Base64.decode(IxnedorSDK.getBidToken(), 0)))

    @Test
    fun initCompletesAfterMobileAdsInitialization() {
        var ready = false
        IxnedorSDK.initParams(context, "4321").setCallback { ready = true }.init()
        // The callback has not run yet when init returns; it only runs once the main looper is
        // idled.
        assertFalse(ready)
        ShadowLooper.idleMainLooper()
        assertTrue(ready)
    }

    @Test
    fun bidTokenCarriesImpressionTestPayloadAndConsentedData() {
        IxnedorSDK.getExtras(context).edit().putString("carrier", "ACME").putString("other", "x").apply()
        IxnedorSDK.setUserConsent(context, "apc", 1L, true)
        // Both keys are enabled, but carrier lists bid and maps to op, while other lists only
        // show. So only carrier reaches the token, renamed, as {"op":"ACME"}.
        MetaData.getInstance().setTelephonyMetadata(TelephonyMetadata(true, 1.0, 8,
            mapOf("carrier" to TelephonyDataConfig(true, listOf("bid"), "op"), "other" to TelephonyDataConfig(true, listOf("show"), null))))
        IxnedorSDK.setTestAdsEnabled(true)
        init()

        val token = token()
        val imp = token.getJSONArray("imp").getJSONObject(0)
        assertEquals("4321", imp.getString("tagid"))
        assertFalse(imp.has("instl"))
        assertEquals("0.0.14", imp.getString("displaymanagerver"))
        assertEquals("""["banner","mrec","interstitial","rewarded"]""", imp.getJSONArray("formats").toString())
        // With test ads enabled, the token's test field holds {"isTestAd":true}, Base64-encoded.
        assertEquals("""{"isTestAd":true}""", String(Base64.decode(token.getString("test"), 0)))
        assertEquals("""{"op":"ACME"}""", token.getJSONObject("data").toString())
        val telephony = shadowOf(context.getSystemService(TelephonyManager::class.java))
        // With consent and telephony enabled, init also registers a telephony callback with the
        // system TelephonyManager.
        assertTrue(telephony.lastTelephonyCallback != null)
    }

    @Test
    fun withoutConsentNoDataIsCollectedAndNoMonitorStarts() {
        // Telephony is enabled with no per-key configs, and this test gives no consent, so the
        // data object stays empty.
        MetaData.getInstance().setTelephonyMetadata(TelephonyMetadata(true, 1.0, 8, emptyMap()))
        IxnedorSDK.setTestAdsEnabled(false)
        init()
        val token = token()
        assertEquals("{}", token.getJSONObject("data").toString())
        // With test ads off, the test field decodes to an empty object once surrounding whitespace
        // is trimmed.
        assertEquals("{}", String(Base64.decode(token.getString("test"), 0)).trim())
        // Without consent, no telephony callback is registered.
        assertNull(shadowOf(context.getSystemService(TelephonyManager::class.java)).lastTelephonyCallback)
    }

    /**
     * Loads a rewarded ad for the placement, ignoring both listener outcomes. It then idles the
     * main looper so the load result is delivered before readiness is read.
     */
    private fun loadRewarded(adUnitId: String): IxnedorRewardedAd {
        val ad = IxnedorRewardedAd()
        ad.loadAd(AdPreferences().setPlacementId(adUnitId), object : AdEventListener {
            override fun onReceiveAd(ad: Ad) {}
            override fun onFailedToReceiveAd(ad: Ad) {}
        })
        ShadowLooper.idleMainLooper()
        return ad
    }

    @Test
    fun rewardedAdShowsOnceAndGrantsTheReward() {
        init()
        val ad = loadRewarded("ca-app-pub-1234/5678")
        assertTrue(ad.isReady)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var rewards = 0
        assertTrue(ad.showAd(activity) { rewards++ })
        // Opens the activity that the show started and finishes it, as a user closing the ad
        // would; idling afterwards delivers the reward.
        Robolectric.buildActivity(AdActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get().finish()
        ShadowLooper.idleMainLooper()
        assertEquals(1, rewards)
        // A shown ad is spent: it is no longer ready, and a second showAd returns false.
        assertFalse(ad.isReady)
        assertFalse(ad.showAd(activity) { rewards++ })
    }

    @Test
    fun rewardedAdWithAnInvalidUnitNeverBecomesReady() {
        init()
        // A placement id that is not a valid unit leaves the ad not ready even after the load has
        // settled.
        assertFalse(loadRewarded("not-a-unit").isReady)
    }
}
