/*
 * Runs each network's adapter end to end under Robolectric through AdapterRun and asserts the
 * exact event sequence after each step. Each step is checked on its own with take, so a stray or
 * missing callback shows up at the step that caused it. Event order differs by network, for
 * example whether a banner's impression comes before shown. Some tests add an edge case such as
 * empty markup or a missing id. One test pushes privacy choices through PrivacyForwarder, and
 * another compares the version strings reported for the config request.
 */
package io.cloudx.adapter

import com.ixnedor.sdk.adsbase.IxnedorSDK
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.initialization.AdapterMetadataResolver
import io.cloudx.sdk.internal.privacy.ConsentInfo
import io.cloudx.sdk.internal.privacy.ConsentState
import io.cloudx.sdk.internal.privacy.GdprInfo
import io.cloudx.sdk.internal.privacy.PrivacyInfo
import io.cloudx.sdk.internal.privacy.PrivacyForwarder
import io.cloudx.sdk.internal.telemetry.EventPoster
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.telemetry.TelemetrySdkContext
import io.cloudx.sdk.internal.time.ElapsedTimer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each network's adapter as the SDK finds it by name: initialized from its init extras, asked for
 * the bid token, then a banner and an interstitial loaded from a bid's markup, shown and reported.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkAdaptersTest {

    @After
    fun resetConsent() {
        // ConsentState is global, so consent set in one test would otherwise reach the next.
        ConsentState.consentGiven = null
        ConsentState.consentOverride = null
    }

    @Test
    fun metaHasNoInitializerAndServesBannersAndInterstitialsFromItsBidderToken() {
        val run = AdapterRun(AdNetwork.Meta)
        // This network has no initializer entry, so the test goes straight to the bid; calling
        // initialize would throw.
        assertFalse(AdNetwork.Meta in run.adapters.networkSdkVersions)

        run.requestBid()
        assertEquals(listOf("bid"), run.take())
        // The token must be non-empty, not just present.
        assertTrue((run.bid!!["bidder_token"] as String).isNotEmpty())

        val extras = bundleOf("placement_id" to "meta-1")
        run.showBanner("markup", extras)
        assertEquals(listOf("loaded", "impression", "shown", "clicked"), run.take())
        run.showInterstitial("markup", extras)
        assertEquals(listOf("loaded", "shown", "impression", "dismissed"), run.take())
    }

    @Test
    fun mintegralInitializesThenServesItsBuyerUid() {
        val run = AdapterRun(AdNetwork.Mintegral)
        run.initialize(bundleOf("appID" to "app", "appKey" to "key"))
        assertEquals(listOf("initialized"), run.take())

        run.requestBid()
        assertEquals(listOf("bid"), run.take())
        assertTrue(run.bid!!.containsKey("bid_token"))

        val extras = bundleOf("placement_id" to "p", "ad_unit_id" to "u")
        run.showBanner("markup", extras)
        assertEquals(listOf("loaded", "shown", "impression", "clicked"), run.take())
        run.showInterstitial("markup", extras)
        assertEquals(listOf("loaded", "shown", "impression", "dismissed"), run.take())
    }

    @Test
    fun inMobiInitializesAndAnInterstitialShowsOverTheActivityInFront() {
        val run = AdapterRun(AdNetwork.InMobi)
        run.initialize(bundleOf("accountId" to "acc", "tp" to "partner"))
        assertEquals(listOf("initialized"), run.take())

        run.requestBid()
        assertEquals(listOf("bid"), run.take())

        val extras = bundleOf("placement_id" to "1234")
        run.showBanner("markup", extras)
        assertEquals(listOf("loaded", "shown", "impression", "clicked"), run.take())
        run.showInterstitial("markup", extras)
        assertEquals(listOf("loaded", "shown", "impression", "dismissed"), run.take())

        // A response with no ad is the SDK's no fill.
        run.showBanner("", extras)
        // Empty markup yields only the error, with no loaded event before it.
        assertEquals(listOf("error NO_FILL: [InMobi] code=NO_FILL, message=No fill"), run.take())
    }

    @Test
    fun ixnedorSendsItsIdsWithTheBidAndGetsConsentAndDoNotSellApart() {
        val run = AdapterRun(AdNetwork.Ixnedor)
        run.initialize(bundleOf("siteId" to "1234", "accountId" to "77", "zoneIds" to arrayOf("555", "556")))
        assertEquals(listOf("initialized"), run.take())

        run.requestBid()
        assertEquals(listOf("bid"), run.take())
        // The init extras arrive as strings and come back as longs: "77" becomes 77L and "1234"
        // becomes 1234L. Of the zone ids "555" and "556", only the first is sent.
        assertEquals(mapOf("accountId" to 77L, "siteId" to 1234L, "zoneId" to 555L), run.adapters.adapterClasses.getValue(AdNetwork.Ixnedor).provideBidderParams())

        val extras = bundleOf("zone_id" to "555")
        run.showBanner("markup", extras)
        assertEquals(listOf("loaded", "impression", "shown", "clicked"), run.take())
        run.showInterstitial("markup", extras)
        assertEquals(listOf("loaded", "shown", "impression", "dismissed"), run.take())

        // The forwarder finds every network's privacy handler by name and pushes the user's choices.
        ConsentState.consentGiven = true
        // Consent on and the override off must land in two separate keys. The getBoolean defaults
        // are the opposite of the expected values, so a missing key fails the check.
        ConsentState.consentOverride = false
        PrivacyForwarder(
            run.context,
            tcfSource = GdprInfo.Factory.create(run.context),
            usPrivacy = PrivacyInfo.Factory.create(run.context),
            privacyStore = ConsentInfo.Factory.create(run.context),
            telemetry = tracker(run),
        ).pushPrivacy()
        val stored = IxnedorSDK.getExtras(run.context)
        assertTrue(stored.getBoolean("consentPas", false))
        assertFalse(stored.getBoolean("medCCPA", true))
    }

    @Test
    fun unityInitializesWithItsGameIdAndReportsNoFillForABidWithoutMarkup() {
        val run = AdapterRun(AdNetwork.UnityAds)
        run.initialize(bundleOf())
        // An empty bundle fails with a configuration error and no initialized event. The same run
        // then initializes, so one failure does not block a retry.
        assertEquals(listOf("error ADAPTER_INVALID_CONFIGURATION: Unity Ads game ID is null or empty"), run.take())
        run.initialize(bundleOf("gameId" to "5551234"))
        assertEquals(listOf("initialized"), run.take())

        run.requestBid()
        assertEquals(listOf("bid"), run.take())

        val extras = bundleOf("placement_id" to "Banner_Android")
        run.showBanner("markup", extras)
        assertEquals(listOf("loaded", "shown", "impression", "clicked"), run.take())
        run.showInterstitial("markup", extras)
        assertEquals(listOf("loaded", "shown", "impression", "dismissed"), run.take())

        run.showInterstitial("", extras)
        // The error names the placement taken from the extras, and no shown or dismissed event
        // follows it.
        assertEquals(listOf("error NO_FILL: [Unity Ads] No fill for placement Banner_Android"), run.take())
    }

    @Test
    fun everyNetworkReportsItsAdapterAndSdkVersionsForTheConfigRequest() {
        // One entry per network, in the order resolveAdapters returns them, each giving the
        // display name, then the adapter version and the network SDK version.
        assertEquals(
            listOf("InMobi 3.2.0/11.1.1", "Ixnedor 3.2.0/0.0.14", "Meta 3.2.0/6.21.0", "Mintegral 3.2.0/17.0.91", "Unity Ads 3.2.0/4.17.0"),
            AdapterMetadataResolver().resolveAdapters().map { "${it.network.displayName} ${it.adapterVersion}/${it.networkSdkVersion}" },
        )
    }

    /**
     * Builds the telemetry tracker that PrivacyForwarder requires, from fixed device and app
     * values and a new elapsed-time source.
     */
    private fun tracker(run: AdapterRun) = MetricsTracker2(
        TelemetrySdkContext("app", "1", "1", "1", null, "android", null, "dev", "phone", "15", "", null, null, 1f, true, 35, null),
        "", null, EventPoster(run.context, "key"), timeProvider = ElapsedTimer(),
    )
}
