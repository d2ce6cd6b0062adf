/*
 * Checks how the user's data-collection consent and the remote configuration gate the start and
 * stop of several data SDKs. Consent is switched directly on the consent manager, remote config is
 * served from a temporary JSON file named by a system property and reset after each test, and the
 * active network's transport is set through Robolectric's connectivity shadows. Background work is
 * waited for by idling the main looper between short sleeps, either for a fixed time or until a
 * condition holds.
 */
package com.tordato.countryradios.usecases

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.garlano.monedata.MonedataManager
import com.garlano.monedata.StartDecision
import com.garlano.monedata.StopReason
import com.speedchecker.android.sdk.SpeedcheckerSDK
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.datacollection.TopsMenuDialogHelper
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.insightcore.InsightCore
import com.tordato.speedchecker.wrapper.SpeedcheckerWrapper
import com.tordato.weplan.data.WeplanWrapper
import com.wavebrook.Wavebrook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.tordato.countryradios.AppStart
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ConsentGatesTest {

    @Before
    fun host() {
        AppStart.hostComponents()
    }
    /**
     * Both are getters, so each access reads the application's current instance rather than a
     * value kept by this test object.
     */
    private val app get() = CountryRadiosApplication.instance
    private val consent get() = app.consentManager

    /**
     * Up to 200 rounds of idling the main looper and sleeping 25 ms, about five seconds in all;
     * the condition is checked after each idle, and the named wait is reported if it never holds.
     */
    private fun await(what: String, condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Twenty rounds of idling and 25 ms sleeps, about half a second, with no condition to end
     * early.
     */
    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }

    /** Serves [json] as the fetched remote config. */
    private fun useRemoteConfig(json: String) {
        // The file's path is handed over through the system property, and fetchAndActivate then
        // loads it as the remote values.
        val file = java.io.File.createTempFile("remote-config", ".json").apply { writeText(json) }
        System.setProperty("firebase.remoteconfig.values", file.path)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    @After
    fun restoreRemoteConfig() {
        System.clearProperty("firebase.remoteconfig.values")
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    private fun connectVia(transport: Int) {
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        // A fresh capabilities object with just this transport is bound to the current active
        // network.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    @Test
    fun noDataSdkStartsBeforeConsentGivingItStartsThemAndWithdrawingItStopsThem() {
        // The flag is reset so that a start left by an earlier test is not mistaken for one here.
        SpeedcheckerSDK.initialized = false
        // A phone: Monedata runs only on devices with telephony.
        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true)
        repeat(2) { app.usageStore.recordSessionStart(System.currentTimeMillis()) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        assertFalse(Wavebrook.isStarted())
        assertFalse(SpeedcheckerSDK.initialized)

        // Consent alone is awaited for the Monedata start, while the Speedchecker start is awaited
        // only after a further MainActivity is built.
        consent.setConsent(true, "")
        await("Monedata's start") { Wavebrook.isStarted() }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        await("Speedchecker's start") { SpeedcheckerSDK.initialized }

        consent.setConsent(false, "")
        await("Monedata's stop") { !Wavebrook.isStarted() }
        // The Speedchecker stop shows up as its passive measurement service being disabled in the
        // package manager.
        val speedcheckerService = android.content.ComponentName(app, "com.speedchecker.android.sdk.Services.PassiveMeasurementsService")
        await("Speedchecker's stop") {
            app.packageManager.getComponentEnabledSetting(speedcheckerService) == android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
    }

    @Test
    fun monedataKeepsToItsMonthlyStartAndZappingLimits() {
        settle()
        useRemoteConfig("""{"INIT_MONEDATA_SDK": {"sdkEnabled": true, "minSessionCountToStart": 0, "maxStartsPerMonth": 10, "maxZappingsPerMonth": 100}}""")
        // With a zapping limit of 100, a count of 100 still gives a start and 101 is the first to
        // give a stop.
        assertTrue(MonedataManager.evaluateStartDecision(3, 100) is StartDecision.Start)
        assertEquals(StartDecision.Stop(StopReason.MONTHLY_ZAPPINGS_LIMIT_REACHED), MonedataManager.evaluateStartDecision(3, 101))
        // Ten starts stored under the current month id equal maxStartsPerMonth, so even zero
        // zappings give a stop.
        app.getSharedPreferences("monedata_wrapper_prefs", 0).edit()
            .putInt("month_id", MonedataManager.getCurrentMonthId()).putInt("monthly_starts_count", 10).commit()
        assertEquals(StartDecision.Stop(StopReason.MONTHLY_START_LIMIT_REACHED), MonedataManager.evaluateStartDecision(3, 0))
    }

    @Test
    fun speedcheckerStartsOnlyOnWifiFromTheSecondSessionWithinItsMonthlyStarts() {
        useRemoteConfig("""{"INIT_SPEEDCHECKER_SDK_2": {"sdkEnabled": true, "startWifiOnly": true, "minSessionCountToStart": 2, "maxStartsPerMonth": 1}}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        SpeedcheckerSDK.initialized = false
        // Cellular with two sessions is blocked by startWifiOnly; Wi-Fi with one session is below
        // minSessionCountToStart of two; Wi-Fi with two sessions starts.
        connectVia(NetworkCapabilities.TRANSPORT_CELLULAR)
        runBlocking { SpeedcheckerWrapper.onSessionRequest(main, 2, 0) }
        assertFalse(SpeedcheckerSDK.initialized)

        connectVia(NetworkCapabilities.TRANSPORT_WIFI)
        runBlocking { SpeedcheckerWrapper.onSessionRequest(main, 1, 0) }
        assertFalse(SpeedcheckerSDK.initialized)
        runBlocking { SpeedcheckerWrapper.onSessionRequest(main, 2, 0) }
        assertTrue(SpeedcheckerSDK.initialized)

        // After the reset a third session on Wi-Fi does not start again, since the single monthly
        // start is used up.
        SpeedcheckerSDK.initialized = false
        runBlocking { SpeedcheckerWrapper.onSessionRequest(main, 3, 0) }
        assertFalse(SpeedcheckerSDK.initialized)
    }

    @Test
    fun withoutConsentRequiredTheTopsMenuAnswerDecidesInsightCore() {
        // The tops menu is marked as shown first; the InsightCore flag is then expected to follow
        // each consent change.
        TopsMenuDialogHelper.instance.markTopsMenuDisplayed(app)
        consent.setConsent(true, "")
        await("InsightCore's consent") { InsightCore.dataCollectionConsent }
        consent.setConsent(false, "")
        await("InsightCore's refusal") { !InsightCore.dataCollectionConsent }
    }

    @Test
    fun aPackageReplacedBroadcastRestartsWeplanWithConsent() {
        consent.setConsent(true, "")
        // The count is read after consent is given, and the broadcast is expected to add exactly
        // one start to it.
        val starts = WeplanWrapper.starts
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        settle()
        assertEquals(starts + 1, WeplanWrapper.starts)
    }
}
