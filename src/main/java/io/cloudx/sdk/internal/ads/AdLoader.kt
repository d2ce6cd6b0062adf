/*
 * Runs an auction for one ad unit and turns its ranked bids into a single prepared ad controller,
 * trying the bids in rank order until one loads. loadAd first clears the stored snapshot and asks
 * the coordinator for an auction. It then hands the result to loadBids, which calls
 * loadAdapterInternal for each bid and reports metrics, win/loss events and telemetry for each
 * attempt. The first bid that loads writes the snapshot that sendSnapshotTelemetry later reads,
 * and every lower-ranked bid is reported as lost. Each auction that yields a load result is
 * announced on a shared flow held in the companion and common to all loaders.
 */
package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.bid.BidResponseFormatter
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.telemetry.TelemetryAuctionContext
import io.cloudx.sdk.internal.telemetry.TelemetryEvent
import io.cloudx.sdk.internal.telemetry.TelemetryErrorMapper
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import io.cloudx.sdk.internal.tracker.winloss.BidLifecycleEvent
import io.cloudx.sdk.internal.tracker.winloss.LossReason
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failure
import io.cloudx.sdk.internal.util.success
import io.cloudx.sdk.internal.util.toFailure
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withTimeout

internal class AdLoader(
    private val adUnitId: String,
    private val placementId: String,
    private val adapterFactory : AuctionCoordinator,
    private val timeoutMs : Long,
    private val winLossTracker: WinLossTracker,
    private val eventTracker: EventTracker,
    private val adTelemetry : EventTelemetryTracker,
    private val metricsTracker: MetricsTracker,
    private val eventSink   : MetricsTracker2,
    private val adFormat : AdType,
) {
    private val logger = Logger.buildMessage("AdLoader", adUnitId)

    /**
     * Auction context for success-path telemetry. Reset by [loadAd], written on a successful
     * load, read by [sendSnapshotTelemetry].
     *
     * [telemetryPayload] is the auction telemetry payload captured for this ad instance.
     *
     * [context] is null until a load succeeds.
     */
    data class AuctionSnapshot(
        val context          : TelemetryAuctionContext? = null,
        val telemetryPayload  : String                   = ""
    )

    /**
     * Volatile so that a snapshot written by the loading coroutine is visible to readers on other
     * threads. The private setter keeps all writes inside loadAd and sendLoadSuccess.
     */
    @Volatile
    var auctionSnapshot: AuctionSnapshot = AuctionSnapshot()
        private set

    /**
     * Passes the auction id of [auctionSnapshot] to the telemetry tracker.
     * Does nothing while no load has succeeded.
     */
    fun sendSnapshotTelemetry() {
        // Read once into a local so the null check and the auction id both come from the same
        // snapshot, even if loadAd replaces it at the same moment.
        val snapshot = auctionSnapshot
        val auctionId = snapshot.context?.auctionId ?: return

        adTelemetry.removeAuctionEvents(auctionId = auctionId)
    }

    /**
     * Performs the same removal as sendSnapshotTelemetry, but for an id supplied by the caller, so
     * it does not depend on a stored snapshot.
     */
    fun reportTelemetry(auctionId: String) {
        adTelemetry.removeAuctionEvents(auctionId = auctionId)
    }

    /**
     * Loads a single adapter instance using a factory that creates a new adapter instance.
     *
     * Responsibilities:
     * - Creates adapter instance via factory
     * - Enforces timeout internally
     * - Destroys the adapter unless it loaded successfully (failure, timeout, error or cancellation)
     * - Rethrows cancellation
     *
     * @param createAdapter Factory that creates adapter instance
     * @return Result.Success if loaded, Result.Failure if failed
     */
    private suspend fun loadAdapterInternal(
        createAdapter: suspend () -> AdController?
    ): Result<AdController> {
        val adapter = try {
            // A null from the factory is turned into an exception so it takes the same path as a
            // thrown error: it is logged, tracked and returned as ADAPTER_CREATION_FAILED, with no
            // adapter to destroy.
            createAdapter() ?: throw IllegalStateException("No adapter for this bid")
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            logger.error("Failed to create ad", e)
            val error = AdErrors.createWithDescription(
                ErrorCode.ADAPTER_CREATION_FAILED,
                "Adapter creation failed: ${e.message}",
                e
            )
            eventTracker.trackError(error.message, e.stackTraceToString())
            adTelemetry.sendError(
                error.message,
                e.stackTraceToString(),
            )
            return Result.Failure(error)
        }

        // Starts as true so that every exit other than a successful prepare destroys the adapter
        // in the finally block. That covers a false result, a timeout, an exception or a
        // cancellation. Only success hands ownership of the adapter to the caller.
        var shouldDestroyAdapter = true
        try {
            logger.debug("Loading adapter (timeout=${timeoutMs}ms)")

            val success = withTimeout(timeoutMs) { adapter.prepare() }

            if (success) {
                shouldDestroyAdapter = false
                return Result.Success(adapter)
            } else {
                // On a false result, the error is the adapter's current event value when that
                // holds an AdError; otherwise it is a generic ADAPTER_LOAD_FAILED.
                val error = adapter.events.value as AdError? ?: AdErrors.create(ErrorCode.ADAPTER_LOAD_FAILED)

                return Result.Failure(error)
            }

        } catch (te: TimeoutCancellationException) {
            logger.debug("Load timeout ${timeoutMs}ms", te)
            val error = AdErrors.createWithDescription(
                ErrorCode.ADAPTER_LOAD_TIMEOUT,
                "Adapter load timeout after ${timeoutMs}ms",
                te
            )

            return Result.Failure(error)

        } catch (ce: CancellationException) {
            // Any other cancellation belongs to the caller and propagates after the finally block
            // has destroyed the adapter.
            throw ce

        } catch (e: Exception) {
            logger.error("Load failed", e)

            val error = AdErrors.createWithDescription(
                ErrorCode.ADAPTER_LOAD_FAILED,
                "Adapter loading failed: ${e.message}",
                e
            )
            eventTracker.trackError(error.message, e.stackTraceToString())
            adTelemetry.sendError(
                error.message,
                e.stackTraceToString(),
            )
            return Result.Failure(error)

        } finally {
            if (shouldDestroyAdapter) {
                adapter.destroy()
            }
        }
    }

    /**
     * Runs the auction, then loads a fully-prepared AdController from the ranked bids,
     * trying each until one succeeds. Emits the outcome on [events].
     *
     * @return Result.Success contains adapter instance, Result.Failure contains error
     */
    suspend fun loadAd(auctionTimeout: Long) : Result<AdController> {

        // Clearing the snapshot first means a failed or cancelled load leaves context null, so
        // sendSnapshotTelemetry does nothing instead of reusing an earlier auction.
        auctionSnapshot = AuctionSnapshot()
        // An auction failure is returned as is, so no AdLoadedEvent is emitted for it.
        val auction = when (val res = adapterFactory.runAuction(auctionTimeout)) {
            is Result.Success -> res.value
            is Result.Failure -> return res
        }

        val result = loadBids(auction)
        // tryEmit never suspends, and with one extra buffer slot and DROP_OLDEST it always
        // succeeds. Because replay is 0, the event is lost if nobody is collecting.
        eventFlow.tryEmit(AdLoadedEvent(adFormat, auction.auctionId, adUnitId, result.isSuccess()))

        return result
    }

    /**
     * Wrapped in coroutineScope so that ensureActive can check for cancellation between attempts
     * and return@coroutineScope can leave the loop early.
     */
    private suspend fun loadBids(auction: AuctionResult) : Result<AdController> = coroutineScope {
        val rankedBids      = auction.rankedBids
        var lastError       : AdError? = null

        if (rankedBids.isEmpty()) {
            // With no ranked bids nothing is attempted. The NO_FILL message adds the formatter's
            // description of the response when it returns one.
            val description = BidResponseFormatter.describeResponse(auction.response)
            val message     = if (description != null) "No bids to load. $description" else "No bids to load"
            return@coroutineScope ErrorCode.NO_FILL.toFailure(message)
        }

        for ((index, rankedBid) in rankedBids.withIndex()) {
            // Throws CancellationException before a new adapter is created if the caller has been
            // cancelled.
            ensureActive()

            // Measure time for each adapter load
            val loadTimeMark    = TimeSource.Monotonic.markNow()
            // The measured time covers adapter creation plus prepare. A timed-out attempt
            // therefore records roughly timeoutMs.
            val results         = loadAdapterInternal(rankedBid.createAdapter)
            val loadDuration    = loadTimeMark.elapsedNow()
            // Metrics go out for every attempt, whether it succeeded or failed, before the win or
            // loss events for that bid.
            sendLoadMetrics(auction, rankedBid, loadDuration, (results as? Result.Failure)?.error)

            when(results) {
                is Result.Success -> {
                    logger.info("Loaded: ${rankedBid.bid.adNetwork.displayName} (rank=${rankedBid.bid.rank})")
                    sendLoadSuccess(auction, rankedBid)

                    // Mark all lower-ranked bids (not yet attempted) as LOST
                    val skippedBids = rankedBids.drop(index + 1)
                    // Example: with three bids where index 0 fails and index 1 loads, drop(2)
                    // leaves only the third bid, which gets LOST_TO_HIGHER_BID. The first bid has
                    // already been reported with INTERNAL_ERROR.
                    sendLostToHigherBids(auction, skippedBids)

                    // Return on the first successful load
                    return@coroutineScope success(results.value)
                }

                is Result.Failure -> {
                    logger.warn("Failed: ${rankedBid.bid.adNetwork.displayName} (rank=${rankedBid.bid.rank})")
                    // Only the most recent error is kept, and it is returned only when there is a
                    // single bid.
                    lastError = results.error

                    sendLossEvent(auction, rankedBid, results.error)
                }
            }
        }

        // All bids failed

        if (rankedBids.size == 1 && lastError != null) {
            // With a single bid, that bid's own error is returned, for example
            // ADAPTER_LOAD_TIMEOUT. With two or more bids, the failures collapse into NO_FILL with
            // the count, for example "all 3 candidates failed to load".
            return@coroutineScope failure(lastError)
        }

        ErrorCode.NO_FILL.toFailure("No fill - all ${rankedBids.size} candidates failed to load")
    }

    /**
     * Sends a LOSS event with INTERNAL_ERROR for a bid that failed to load.
     */
    private fun sendLossEvent(auction: AuctionResult, rankedBid: RankedBid, error: AdError) {
        // Every load failure uses the same reason whatever its error code; the specific AdError
        // travels alongside the reason.
        val reason = LossReason.INTERNAL_ERROR

        winLossTracker.sendEvent(
            auction.auctionId,
            rankedBid.bid,
            BidLifecycleEvent.LOSS,
            reason,
            error
        )

        adTelemetry.sendLoss(
            createAdContext(auction),
            auction.response.auctionTelemetryPayload,
            rankedBid.bid.bidTelemetryPayload,
            reason,
            error,
        )
    }

    /**
     * Marks skipped (lower-ranked, not attempted) bids as LOST with LOST_TO_HIGHER_BID reason.
     * These bids lost because a higher-ranked bid succeeded before they were ever attempted.
     */
    private fun sendLostToHigherBids(auction: AuctionResult, skipped: List<RankedBid>) {
        for (rb in skipped) {
            // Unlike sendLossEvent, no error is passed, and the context carries no winning bidder
            // name.
            val r = LossReason.LOST_TO_HIGHER_BID
            winLossTracker.sendEvent(
                auction.auctionId,
                rb.bid,
                BidLifecycleEvent.LOSS,
                r
            )
            adTelemetry.sendLoss(
                createAdContext(auction),
                auction.response.auctionTelemetryPayload,
                rb.bid.bidTelemetryPayload,
                r,
            )
        }
    }

    /**
     * Stores the auction snapshot, then sends the LOAD_SUCCESS event and load-success telemetry.
     */
    private fun sendLoadSuccess(auction: AuctionResult, rankedBid: RankedBid) {
        // This is the only place that sets winningBidderName on the context.
        val context = createAdContext(auction, winningBidderName = rankedBid.bid.adNetwork.displayName)
        // The snapshot is stored before the events are sent, so it is already in place by the time
        // the success telemetry goes out.
        auctionSnapshot  = AuctionSnapshot(
            context           = context,
            telemetryPayload  = auction.response.auctionTelemetryPayload
        )

        // The winning bid is reported as LOAD_SUCCESS with the BID_WON reason.
        winLossTracker.sendEvent(
            auction.auctionId,
            rankedBid.bid,
            BidLifecycleEvent.LOAD_SUCCESS,
            LossReason.BID_WON,
        )

        adTelemetry.sendLoadSuccess(
            context,
            auction.response.auctionTelemetryPayload,
            rankedBid.bid.bidTelemetryPayload,
        )
    }

    /**
     * placementId is sent as the ad unit name and the enum name of adFormat as the type.
     * winningBidderName stays null for loss and metrics contexts.
     */
    private fun createAdContext(auction: AuctionResult, winningBidderName: String? = null) : TelemetryAuctionContext =
        TelemetryAuctionContext(
            auctionId         = auction.auctionId,
            adUnitId          = adUnitId,
            adUnitType        = adFormat.name,
            adUnitName        = placementId,
            winningBidderName = winningBidderName
        )

    private fun sendLoadMetrics(auction: AuctionResult, rankedBid: RankedBid, loadDuration : kotlin.time.Duration, error : AdError?) {
        // The duration is truncated to whole milliseconds, so 1.9 ms is recorded as 1.
        val data = MetricsData()
            .durationMs(loadDuration.inWholeMilliseconds)
            .adNetwork(rankedBid.bid.adNetwork)
            .adFormat(adFormat)
            .adUnitId(adUnitId)
            .bidRank(rankedBid.bid.rank)
            .bidId(rankedBid.bid.bidId)
        // The error is attached only for failed attempts, so success records carry none.
        if (error != null) {
            data.error(error)
        }
        metricsTracker.trackNetworkCall(
            type = MetricsType.Network.AdapterLoad,
            data = data
        )

        // The same attempt also goes to the second sink, with the AdError, if any, mapped to its
        // telemetry form.
        eventSink.track(
            TelemetryEvent.AdapterLoad(
                auction                 = createAdContext(auction),
                auctionTelemetryPayload = auction.response.auctionTelemetryPayload,
                bidTelemetryPayload     = rankedBid.bid.bidTelemetryPayload,
                duration                = loadDuration.inWholeMilliseconds,
                error                   = error?.let { TelemetryErrorMapper.toTelemetryError(it) },
            )
        )
    }

    /**
     * Placing the flow in the companion makes one flow shared by every AdLoader instance.
     * Collectors tell the events apart by the adUnitId and auctionId each one carries.
     */
    companion object {
        // Replay-free: late observers do not see prior events.
        private val eventFlow =
            MutableSharedFlow<AdLoadedEvent>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        val events: SharedFlow<AdLoadedEvent> = eventFlow.asSharedFlow()
    }
}
