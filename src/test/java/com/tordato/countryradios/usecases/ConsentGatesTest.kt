package com.tordato.countryradios.usecases

import android.content.Intent
import android.os.Looper
import com.garlano.monedata.MonedataManager
import com.garlano.monedata.StartDecision
import com.garlano.monedata.StopReason
import com.speedchecker.android.sdk.SpeedcheckerSDK
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.receivers.StoreUpdateReceiver
import com.tordato.countryradios.screens.datacollection.TopsMenuDialogHelper
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.insightcore.InsightCore
import com.wavebrook.Wavebrook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.tordato.countryradios.AppStart
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentGatesTest {

    @Before
    fun host() {
        AppStart.hostComponents()
    }
    private val app get() = CountryRadiosApplication.instance
    private val consent get() = app.consentManager

    private fun await(what: String, condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }

    @Test
    fun noDataSdkStartsBeforeConsentGivingItStartsThemAndWithdrawingItStopsThem() {
        SpeedcheckerSDK.initialized = false
        // A phone: Monedata runs only on devices with telephony.
        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true)
        repeat(2) { app.usageStore.recordSessionStart(System.currentTimeMillis()) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        assertFalse(Wavebrook.isStarted())
        assertFalse(SpeedcheckerSDK.initialized)

        consent.setConsent(true, "")
        await("Monedata's start") { Wavebrook.isStarted() }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        await("Speedchecker's start") { SpeedcheckerSDK.initialized }

        consent.setConsent(false, "")
        await("Monedata's stop") { !Wavebrook.isStarted() }
        val speedcheckerService = android.content.ComponentName(app, "com.speedchecker.android.sdk.Services.PassiveMeasurementsService")
        await("Speedchecker's stop") {
            app.packageManager.getComponentEnabledSetting(speedcheckerService) == android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
    }

    @Test
    fun monedataKeepsToItsMonthlyStartLimit() {
        settle()
        app.getSharedPreferences("monedata_wrapper_prefs", 0).edit()
            .putInt("month_id", MonedataManager.getCurrentMonthId()).putInt("monthly_starts_count", 10).commit()
        assertEquals(StartDecision.Stop(StopReason.MONTHLY_START_LIMIT_REACHED), MonedataManager.evaluateStartDecision(3, 0))
    }

    @Test
    fun withoutConsentRequiredTheTopsMenuAnswerDecidesInsightCore() {
        TopsMenuDialogHelper.instance.markTopsMenuDisplayed(app)
        consent.setConsent(true, "")
        await("InsightCore's consent") { InsightCore.dataCollectionConsent }
        consent.setConsent(false, "")
        await("InsightCore's refusal") { !InsightCore.dataCollectionConsent }
    }

    @Test
    fun aPackageReplacedBroadcastReachesTheStoreUpdateReceiver() {
        val receivers = app.packageManager.queryBroadcastReceivers(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName), 0)
        assertTrue(receivers.any { it.activityInfo.name == StoreUpdateReceiver::class.java.name })
    }
}
