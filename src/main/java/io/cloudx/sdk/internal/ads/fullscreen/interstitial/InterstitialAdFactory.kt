/*
 * Builds an interstitial FullscreenAdController for one ad unit by wiring a bid requester, an
 * auction coordinator and an ad loader around trackers that this factory holds and shares with
 * each ad. loadAd builds that chain fresh on each call. It hands the coordinator a delegate
 * factory that turns an auction result (AdapterParams) into an InterstitialDelegate. That delegate
 * gets its own event reporter, a hook that stores placement and custom data for its auction, and a
 * deferred call to createAdapter. createAdapter then picks the CloudX renderer or the network's
 * registered loader factory.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import android.content.Context
import io.cloudx.sdk.AdFormat
import io.cloudx.sdk.adapter.AdEventListener2
import io.cloudx.sdk.adapter.AdLoaderInstance
import io.cloudx.sdk.adapter.InterstitialLoaderFactory
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.adapter.AdapterFactory
import io.cloudx.sdk.internal.ads.AdEventReporter
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.ads.AdapterParams
import io.cloudx.sdk.internal.ads.AuctionCoordinator
import io.cloudx.sdk.internal.bid.BidClient
import io.cloudx.sdk.internal.bid.BidRequester
import io.cloudx.sdk.internal.bid.BidSourceFactory
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.ads.fullscreen.AdEventMapper
import io.cloudx.sdk.internal.ads.fullscreen.AdEventType
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdController
import io.cloudx.sdk.internal.initialization.InitializationData
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker

/**
 * Holds SDK-wide trackers, config and initialization data, and reuses them across every ad it
 * builds. It keeps no per-load state of its own.
 */
internal class InterstitialAdFactory(
    context: Context,
    private val sdkKey: String,
    private val config: Config,
    private val sdkComponents: InitializationData,
    private val sessionMetricsTracker: SessionMetricsTracker,
    private val metricsTracker: MetricsTracker,
    private val eventTracker: EventTracker,
    private val winLossTracker: WinLossTracker,
    private val telemetryTracker: EventTelemetryTracker,
    private val telemetryReporter: MetricsTracker2,
    private val trackingFieldResolver: TrackingFieldResolver,
    private val bidClient: BidClient,
) {

    /**
     * Only the application context is kept, so a passed-in Activity is not retained by this
     * factory or by adapters created later.
     */
    private val context: Context = context.applicationContext

    /**
     * Two paths, chosen by the winning bid's network. CloudX bids are rendered from the bid's adm
     * by the secondary renderer and require creativeType, throwing IllegalArgumentException if it
     * is null. Any other network gets a request carrying the ad unit id, adm, adapter extras and
     * an empty map, named from the network's string form plus "InterstitialAdapter".
     */
    private fun createAdapter(
        params: AdapterParams,
        externalAdLoadListener: AdEventListener2,
    ): AdLoaderInstance {
        // Handle CloudX renderer bids
        if (params.bid.adNetwork == AdNetwork.CloudX) {
            // Use renderer config from initialization data
            return sdkComponents.rendererConfig.secondaryRenderer.createInterstitialAdapter(
                context,
                params.bid.adm,
                externalAdLoadListener,
                params.bid.creativeType ?: throw IllegalArgumentException("CloudX bid missing creativeType -- should be filtered in jsonToBidResponse")
            )
        }

        // Handle external network bids
        val loaderParams = AdapterFactory.Instance.createInterstitialRequest(
            context,
            params.adUnitId,
            params.bid.adm,
            params.bid.adapterExtras,
            emptyMap(),
            externalAdLoadListener,
            "${params.bid.adNetwork}InterstitialAdapter",
        )

        // The network's entry in networkNames is cast to InterstitialLoaderFactory. If the entry
        // is absent or of another type, the cast throws instead of returning a loader.
        return (sdkComponents.networkNames[params.bid.adNetwork] as InterstitialLoaderFactory).create(loaderParams)
    }

    /**
     * Each call creates a new requester, coordinator and loader, so two controllers never share
     * auction state. adStateProvider is passed through to the bid request unchanged.
     */
    fun loadAd(
        adUnitConfig: Config.AdUnit.RewardedAdUnit,
        adStateProvider: () -> Map<String, Any>,
    ): FullscreenAdController {

        // The same type tags the event reporter, the bid request and the loader, so all of them
        // report the ad as interstitial.
        val adType = AdType.InterstitialType

        // Create bid requester for this specific ad unit
        val bidRequester = BidRequester(
            context,
            config.auctionEndpointUrl,
            adUnitConfig.priority.toLong(),
            adUnitConfig.height,
            trackingFieldResolver,
            eventTracker,
            telemetryTracker,
            BidSourceFactory.instance.createBidSource(context)
        )

        // Creates the interstitial delegate for an auction result
        val createOptimizedAd: suspend (AdapterParams) -> InterstitialDelegate = { auctionResult ->
            InterstitialDelegate(
                auctionResult.adUnitId,
                auctionResult.bid.adNetwork.displayName,
                auctionResult.bid.placementId,
                auctionResult.revenue,
                AdEventReporter(
                    sessionMetricsTracker,
                    metricsTracker,
                    eventTracker,
                    winLossTracker,
                    telemetryTracker,
                    telemetryReporter,
                    auctionResult.auctionId,
                    auctionResult.adUnitId,
                    auctionResult.bid,
                    adType,
                    auctionResult.auctionTelemetryPayload,
                ),
                { placement, customData ->
                    placement?.let {
                        // Keyed by auction id, so values set for one shown ad do not leak into
                        // another auction's tracking fields. A null argument leaves the existing
                        // value untouched.
                        trackingFieldResolver.setSdkParam(auctionResult.auctionId, "sdk.placement", it)
                    }
                    customData?.let {
                        trackingFieldResolver.setSdkParam(auctionResult.auctionId, "sdk.customData", it)
                    }
                },
                { listener ->
                    // Get the adapter directly from our factory
                    createAdapter(auctionResult, listener)
                }
            )
        }


        // The bid request uses sdkKey as appKey alongside the config's account and app ids.
        // createOptimizedAd is how auction results become delegates.
        val auctionCoordinator = AuctionCoordinator(
            bidClient,
            BidClient.BidRequest(
                adUnitId = adUnitConfig.adUnitId,
                adType = adType,
                accountId = config.accountId,
                appKey = sdkKey,
                appId = config.appId,
                priority = adUnitConfig.priority,
                adStateProvider = adStateProvider
            ),
            bidRequester,
            eventTracker,
            telemetryTracker,
            telemetryReporter,
            trackingFieldResolver,
            adUnitConfig.adUnitName,
            createOptimizedAd
        )

        // The loader takes the unit's width as a Long, while the bid requester above was given its
        // height.
        val adLoader = AdLoader(
            adUnitConfig.adUnitId,
            adUnitConfig.adUnitName,
            auctionCoordinator,
            adUnitConfig.width.toLong(),
            winLossTracker,
            eventTracker,
            telemetryTracker,
            metricsTracker,
            telemetryReporter,
            adType
        )

        // The returned loader is tied to the same ad unit id used in the bid request. The
        // delegate's events map to what the app hears: shown, clicked, dismissed, impression.
        return FullscreenAdController(
            "CXInterstitialLoader",
            adUnitConfig.adUnitId,
            AdFormat.Companion.interstitial,
            adLoader,
            AdEventMapper { event, _ ->
                when (event) {
                    AdResult2.Shown -> AdEventType.Show
                    AdResult2.Empty -> AdEventType.Click
                    AdResult2.Dismissed -> AdEventType.Hide
                    AdResult2.Loaded -> AdEventType.Impression
                    else -> null
                }
            }
        )
    }
}
