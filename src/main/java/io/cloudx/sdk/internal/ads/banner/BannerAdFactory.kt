/*
 * Assembles the objects behind one banner: a bid requester and a fixed bid request feed an auction
 * coordinator, whose callback turns each auction's AdapterParams into a BannerAdapterDelegate.
 * That delegate wraps either the SDK's own renderer or a network adapter. An AdLoader wraps the
 * coordinator, and a BannerManager wraps the loader together with the visibility flow, and the
 * manager is the one object returned. The factory keeps only the SDK-wide trackers and config, and
 * each createBannerAd call builds a new set of these objects.
 */
package io.cloudx.sdk.internal.ads.banner

import android.content.Context
import io.cloudx.sdk.adapter.AdLoaderFactory
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.adapter.AdapterFactory
import io.cloudx.sdk.internal.ads.AdEventReporter
import io.cloudx.sdk.internal.ads.AdapterParams
import io.cloudx.sdk.internal.ads.AuctionCoordinator
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.bid.BidClient
import io.cloudx.sdk.internal.bid.BidRequester
import io.cloudx.sdk.internal.bid.BidSourceFactory
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.initialization.InitializationData
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.size
import io.cloudx.sdk.internal.toAdFormat
import kotlinx.coroutines.flow.StateFlow

internal class BannerAdFactory(
    private val sdkKey: String,
    private val config: Config,
    private val sdkComponents: InitializationData,
    private val sessionMetricsTracker: SessionMetricsTracker,
    private val metricsTracker: MetricsTracker,
    private val eventTracker: EventTracker,
    private val winLossTracker: WinLossTracker,
    private val telemetryReporter: EventTelemetryTracker,
    private val telemetryLogger: MetricsTracker2,
    private val trackingFieldResolver: TrackingFieldResolver,
    private val bidRequestFactory: BidClient
) {
    /**
     * The three provider lambdas are stored, not called here. Placement and custom data are read
     * inside the coordinator callback, and adStateProvider travels with the bid request as a
     * function, so values the caller changes later still reach later auctions.
     */
    fun createBannerAd(
        context: Context,
        adUnit: Config.AdUnit.RefreshableAdUnit,
        adConfig: AdType,
        viewCallbacks: BannerViewCallback,
        visibilityFlow: StateFlow<Boolean>,
        placementProvider: () -> String?,
        customDataProvider: () -> String?,
        adStateProvider: () -> Map<String, Any>
    ): BannerManager {
        val bannerAdRefreshSeconds = adUnit.refreshSeconds
        val bannerSize = adConfig.size

        val auctionTimeoutMillis = adUnit.width
        val bidRequester = BidRequester(
            context,
            config.auctionEndpointUrl,
            adUnit.priority.toLong(),
            adUnit.height,
            trackingFieldResolver,
            eventTracker,
            telemetryReporter,
            BidSourceFactory.instance.createBidSource(context),
        )

        // Every field is fixed when the banner is created except adStateProvider, which is passed
        // as a function rather than a map so its extras can be taken later.
        val bidRequest = BidClient.BidRequest(
            adUnitId = adUnit.adUnitId,
            adType = adConfig,
            accountId = config.accountId,
            appKey = sdkKey,
            appId = config.appId,
            priority = adUnit.priority,
            adStateProvider = adStateProvider
        )

        // The trailing lambda receives the AdapterParams of an auction's bid and must return a
        // BannerAdapterDelegate. It reads placement and custom data at that moment, so each
        // auction sees the latest values set on the view.
        val auctionCoordinator = AuctionCoordinator(
            bidRequestFactory,
            bidRequest,
            bidRequester,
            eventTracker,
            telemetryReporter,
            telemetryLogger,
            trackingFieldResolver,
            adUnit.adUnitName
        ) { adapterParams: AdapterParams ->
            val placement = placementProvider()
            val customData = customDataProvider()
            adapterParams.let {
                // Null values are skipped, so no sdk.placement or sdk.customData entry is recorded
                // for this auction. The same snapshot is passed to the delegate below, so the
                // tracked values and the delegate agree.
                if (placement != null) {
                    trackingFieldResolver.setSdkParam(
                        it.auctionId,
                        "sdk.placement",
                        placement
                    )
                }
                if (customData != null) {
                    trackingFieldResolver.setSdkParam(
                        it.auctionId,
                        "sdk.customData",
                        customData
                    )
                }
            }
            // The delegate gets its own AdEventReporter bound to this auction's id, bid and
            // telemetry payload. The trailing lambda receives an adListener and returns the
            // adapter that reports to it.
            val bannerDelegate = BannerAdapterDelegate(
                adConfig.toAdFormat(),
                adapterParams.adUnitId,
                adapterParams.bid.adNetwork.displayName,
                adapterParams.bid.placementId,
                adapterParams.revenue,
                placement,
                customData,
                AdEventReporter(
                    sessionMetricsTracker,
                    metricsTracker,
                    eventTracker,
                    winLossTracker,
                    telemetryReporter,
                    telemetryLogger,
                    adapterParams.auctionId,
                    adapterParams.adUnitId,
                    adapterParams.bid,
                    adConfig,
                    adapterParams.auctionTelemetryPayload
                ),
                viewCallbacks
            ) { adListener ->
                val activeAdapterData = sdkComponents.adapterVersions
                // Bids from the CloudX network go through the primary renderer, and every other
                // network goes through the factory registered for it in adapterVersions.
                if (adapterParams.bid.adNetwork == AdNetwork.CloudX) {
                    val rendererFactory = sdkComponents.rendererConfig.primaryRenderer
                    // A CloudX bid with a null creativeType makes requireNotNull throw
                    // IllegalArgumentException with this message.
                    rendererFactory.createBannerAdapter(
                        context, adapterParams.bid.adm, adListener,
                        requireNotNull(adapterParams.bid.creativeType) {
                            "CloudX bid missing creativeType -- should be filtered in jsonToBidResponse"
                        }
                    )
                } else {
                    // Network adapters get the application context, the banner size and a name
                    // built from the network's string form plus BannerAdapter. If adapterVersions
                    // has no entry for the network, the cast below throws.
                    val adapterRequest = AdapterFactory.Instance.createBannerRequest(
                        context.applicationContext,
                        adapterParams.adUnitId,
                        adapterParams.bid.adm,
                        adapterParams.bid.adapterExtras,
                        emptyMap(),
                        bannerSize,
                        adListener,
                        "${adapterParams.bid.adNetwork}BannerAdapter"
                    )
                    (activeAdapterData[adapterParams.bid.adNetwork] as AdLoaderFactory).create(adapterRequest)
                }
            }
            bannerDelegate
        }
        val adLoader = AdLoader(
            adUnit.adUnitId,
            adUnit.adUnitName,
            auctionCoordinator,
            auctionTimeoutMillis.toLong(),
            winLossTracker,
            eventTracker,
            telemetryReporter,
            metricsTracker,
            telemetryLogger,
            adConfig
        )
        val bannerManager = BannerManager(
            adUnit.adUnitId,
            adLoader,
            visibilityFlow,
            bannerAdRefreshSeconds / 1000,
            metricsTracker,
            telemetryLogger
        )
        return bannerManager
    }
}
