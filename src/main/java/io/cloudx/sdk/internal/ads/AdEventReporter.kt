/*
 * Fans each event of one loaded ad out to several trackers, all keyed by the auction id, ad unit,
 * bid and ad format fixed at construction. Clicks and impressions reach session metrics, the event
 * tracker, the win/loss tracker and telemetry. Errors reach the metrics tracker and two telemetry
 * channels. Telemetry calls reuse the same auction payload and bid payload, so every event ties
 * back to this auction and bid.
 */
package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.AdError
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.bid.Bid
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryAuctionContext
import io.cloudx.sdk.internal.telemetry.TelemetryErrorMapper
import io.cloudx.sdk.internal.telemetry.TelemetryEvent
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import io.cloudx.sdk.internal.tracker.winloss.BidLifecycleEvent
import io.cloudx.sdk.internal.tracker.winloss.LossReason
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker

/**
 * Handles click, error, and impression reporting for loaded ads.
 * Delegates to [SessionMetricsTracker], [MetricsTracker], [EventTracker], [WinLossTracker],
 * [EventTelemetryTracker], and [MetricsTracker2].
 */
internal class AdEventReporter(
    private val sessionMetricsTracker: SessionMetricsTracker,
    private val metricsTracker: MetricsTracker,
    private val eventTracker: EventTracker,
    private val winLossTracker: WinLossTracker,
    private val telemetry: EventTelemetryTracker,
    private val telemetryEvents: MetricsTracker2,
    private val auctionId: String,
    private val adUnitId: String,
    private val bid: Bid,
    private val adFormat: AdType,
    private val auctionTelemetryPayload: String
) {

    /**
     * The ad format's enum name becomes the unit type. Placement and custom data stay null unless
     * a click or impression passes them, and onError never does.
     */
    private fun buildEvent(placement: String? = null, customData: String? = null) = TelemetryAuctionContext(
        auctionId = auctionId,
        adUnitId = adUnitId,
        adUnitType = adFormat.name,
        placement = placement,
        customData = customData
    )

    fun onClick(placement: String?, customData: String?) {
        // The per-auction click count is fetched once, so the same number reaches both the event
        // tracker and telemetry; a second click on this ad sends 2 to both.
        val clickNum = sessionMetricsTracker.incrementAndGetClickCount(auctionId)
        eventTracker.trackClick(auctionId, bid.bidId, clickNum)
        // Clicks and impressions both send BID_WON as the reason, marking this bid as the winner.
        winLossTracker.sendEvent(auctionId, bid, BidLifecycleEvent.CLICK, LossReason.BID_WON)
        telemetry.sendClick(buildEvent(placement, customData), auctionTelemetryPayload, bid.bidTelemetryPayload, clickNum)
    }

    fun onError(error: AdError) {
        // The bid's network, id and rank are recorded with the error so the failure can be
        // attributed to this bid.
        metricsTracker.trackNetworkCall(
            MetricsType.Network.AdapterError,
            MetricsData()
                .adNetwork(bid.adNetwork)
                .adFormat(adFormat)
                .adUnitId(adUnitId)
                .bidId(bid.bidId)
                .bidRank(bid.rank)
                .error(error)
        )
        // The same error is also sent as a structured telemetry event, after being mapped to a
        // telemetry error.
        telemetryEvents.track(
            TelemetryEvent.AdapterError(
                buildEvent(),
                auctionTelemetryPayload,
                bid.bidTelemetryPayload,
                TelemetryErrorMapper.toTelemetryError(error)
            )
        )
        // The raw message is sent separately; the stack trace is null when the error has no cause.
        telemetry.sendError(error.message, error.cause?.stackTraceToString())
    }

    fun onImpression(placement: String?, customData: String?) {
        sessionMetricsTracker.recordImpression(adFormat)
        // A time-to-first-ad duration comes back only when this call returns non-null, and that
        // value is then reported to both metrics and telemetry.
        sessionMetricsTracker.maybeRecordFirstImpression()?.let { ttfaMs ->
            metricsTracker.trackNetworkCall(
                MetricsType.Network.TimeToFirstAd,
                MetricsData().durationMs(ttfaMs)
            )
            telemetryEvents.track(TelemetryEvent.TimeToFirstAd(ttfaMs))
        }

        // Impression tracking comes after the session counters, followed by the RENDER_SUCCESS
        // win/loss event and the telemetry impression, which carries the caller's placement and
        // custom data.
        eventTracker.trackImpression(auctionId, bid.bidId)
        winLossTracker.sendEvent(auctionId, bid, BidLifecycleEvent.RENDER_SUCCESS, LossReason.BID_WON)
        telemetry.sendImpression(buildEvent(placement, customData), auctionTelemetryPayload, bid.bidTelemetryPayload)
    }
}
