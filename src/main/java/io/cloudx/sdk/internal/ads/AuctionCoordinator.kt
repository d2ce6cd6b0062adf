/*
 * Runs one bid auction for an ad unit. It builds the request JSON through BidClient, sends it
 * through BidRequester, and times each step for telemetry. A freshly generated request id ties
 * together the stored tracking fields, the bid-request event and the telemetry context. On
 * success, the bids of every seat are flattened into RankedBid entries ordered by rank, each
 * holding a deferred adapter factory call, and wrapped in an AuctionResult. A failed bid call is
 * passed through as a failure.
 */
package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.internal.bid.BidClient
import io.cloudx.sdk.internal.bid.BidRequester
import io.cloudx.sdk.internal.bid.BidResponse
import io.cloudx.sdk.internal.bid.Bid
import io.cloudx.sdk.internal.bid.SeatBidHolder
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.telemetry.TelemetryAuctionContext
import io.cloudx.sdk.internal.telemetry.TelemetryEvent
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.util.DeviceInfo
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failure
import io.cloudx.sdk.internal.util.success
import io.cloudx.sdk.internal.Logger
import org.json.JSONObject
import kotlin.time.TimeSource

internal class AuctionCoordinator(
    private val bidRequester: BidClient,
    private val bidRequest: BidClient.BidRequest,
    private val bidSender: BidRequester,
    private val eventTracker: EventTracker,
    private val telemetryReporter: EventTelemetryTracker,
    private val telemetry: MetricsTracker2,
    private val trackingFieldResolver: TrackingFieldResolver,
    private val auctionId: String,
    private val adapterFactory: suspend (adapterParams: AdapterParams) -> AdController?,
) {
    private val log = Logger.buildTagOnly("AuctionCoordinator")

    /**
     * Returns the auction result or the bid call's error; the bid-request tracking and telemetry
     * run on both paths, before the outcome is examined.
     */
    suspend fun runAuction(loadStartedAtMillis: Long): Result<AuctionResult> {
        val bidJson: JSONObject
        // A new id is made on every call. It, not the constructor's auctionId, becomes the auction
        // id in tracking, telemetry and the result.
        val requestId = DeviceInfo.generateId()
        // A non-positive start time skips the LoadToBid metric, so callers with no load timestamp
        // can pass 0.
        if(loadStartedAtMillis > 0) {
            val loadToBid = System.currentTimeMillis() - loadStartedAtMillis
            telemetry.track(TelemetryEvent.LoadToBid(loadToBid))
        }
        // BidToAuction covers building the bid request; the auction's answer is timed separately below.
        val bidToAuctionStartedAtMillis = System.currentTimeMillis()
        bidJson = bidRequester.fetchRequestData(bidRequest, requestId)
        val bidToAuctionLatency = System.currentTimeMillis() - bidToAuctionStartedAtMillis
        telemetry.track(TelemetryEvent.BidToAuction(bidToAuctionLatency))

        //for auction latency tracking
        val timeSource = TimeSource.Monotonic
        // Monotonic marks keep the auction's response time immune to wall-clock changes; it is
        // what becomes sdk.responseTimeMillis.
        val mark2 = timeSource.markNow()
        val bidResponse = bidSender.requestBid(bidRequest.appKey, bidJson)
        val diff2Parsing = mark2.elapsedNow()

        val responseTimeMillis = diff2Parsing.inWholeMilliseconds

        // The request data and the measured response time are stored under the request id before
        // trackBidRequest, which is given only that id.
        trackingFieldResolver.setRequestData(requestId, bidJson)
        trackingFieldResolver.setSdkParam(requestId, "sdk.responseTimeMillis", responseTimeMillis.toString())

        eventTracker.trackBidRequest(requestId)
        // Here the constructor's auctionId is reported as the ad unit name, while the generated
        // request id is the telemetry auction id.
        telemetryReporter.sendBidRequest(
            TelemetryAuctionContext(
                auctionId = requestId,
                adUnitId = bidRequest.adUnitId,
                adUnitType = bidRequest.adType.name,
                adUnitName = auctionId
            )
        )

        return when (bidResponse) {
            is Result.Success -> success(
                createAuctionResult(
                    response = bidResponse.value,
                    request = bidRequest,
                    adapterFactory = adapterFactory,
                    auctionId = requestId
                )
            )

            is Result.Failure -> failure(bidResponse.error)
        }
    }

    /**
     * Flattens the bids of every seat into one list sorted by ascending rank. Because sortedBy is
     * stable, equal ranks keep their seat order; for example, ranks 2, 1, 1 become 1, 1, 2 with
     * the two 1s in their original order. No adapter is built here: each RankedBid captures its
     * bid and the response's telemetry payload, and adapterFactory runs only when createAdapter is
     * invoked.
     */
    private fun createAuctionResult(
        response: BidResponse,
        request: BidClient.BidRequest,
        adapterFactory: suspend (adapterParams: AdapterParams) -> AdController?,
        auctionId:String
    ) = AuctionResult(
        response
            .seatBids
            .asSequence()
            .flatMap { it.unwrapSeatBid() }
            .map { bid ->

                RankedBid(
                    bid = bid,
                    createAdapter = {
                        adapterFactory(
                            AdapterParams(
                                adUnitId = request.adUnitId,
                                bid = bid,
                                revenue = bid.revenue,
                                auctionId, auctionTelemetryPayload = response.auctionTelemetryPayload,
                            )
                        )
                    }
                )
            }
            .sortedBy { it.bid.rank }
            .toList(),
        auctionId,
        response
    )

    // Unwraps SeatBidHolder holder.
    private fun SeatBidHolder.unwrapSeatBid(): Iterable<Bid> {

        return bids
    }
}
