/*
 * Builds JSON telemetry events and sends them through a batch sender on a coroutine scope. Each
 * event carries a header, SDK info, an optional config payload and its own fields. Auction events
 * pass through trackEvent, which suppresses repeats of the same auction and event name, but only
 * for names in allowedEventTypes, until removeAuctionEvents clears that auction. Init and error
 * events go straight to sendEvent. A failed send that is not a client error is stored as an
 * endpoint plus serialized JSON, and retryPendingEvents later drains, regroups and resends those
 * stored events.
 */
package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.AdError
import io.cloudx.sdk.Logger
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.store.PendingEventStore
import io.cloudx.sdk.internal.time.ElapsedTimer
import io.cloudx.sdk.internal.tracker.winloss.LossReason
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.DeviceInfo
import io.cloudx.sdk.internal.util.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Tracks SDK event telemetry, suppresses duplicate per-auction events and persists failed sends for retry. */
internal class EventTelemetryTracker(
    private val sdkInfo: TelemetrySdkContext,
    private val configPayload: String,
    private val endpoints: EventTelemetryEndpoints,
    private val sender: TelemetryBatchSender,
    private val eventStore: PendingEventStore<PendingTelemetryEvent>,
    private val clock: ElapsedTimer,
    private val allowedEventTypes: Set<String> = emptySet(),
    private val scope: CoroutineScope = CoroutineScopes.createScope("EventTelemetryTracker"),
) {

    private val logger: Logger = io.cloudx.sdk.internal.Logger.buildTagOnly("EventTelemetryTracker")

    // Auction/event pairs already sent, used to suppress duplicates
    private val sentEventKeys = mutableSetOf<AuctionEventKey>()

    /** Retries telemetry events that were persisted after earlier send failures. */
    fun retryPendingEvents() {
        // takeAll drains the store before anything is resent, so events that fail again are
        // re-added once by sendEvents rather than kept twice.
        scope.launch {
            val pendingEvents = eventStore.takeAll()
            if (pendingEvents.isEmpty()) return@launch
            logger.debug("Retrying ${pendingEvents.size} pending telemetry events")
            // Grouping by endpoint sends one batch per URL, for example five stored events across
            // two endpoints become two sendBatch calls.
            val eventsByEndpoint = pendingEvents.groupBy { it.endpointUrl }
            for ((endpoint, events) in eventsByEndpoint) {
                // Stored strings that no longer parse are left out of the batch, while the full
                // events list is still passed as the pending list used if this batch fails.
                val parsedEvents = events.mapNotNull { runCatching { JSONObject(it.event) }.getOrNull() }
                sendEvents(endpoint, parsedEvents, events)
            }
        }
    }

    /**
     * Sends only the shared header, SDK and config fields; it does nothing when the init endpoint
     * is null and is never deduplicated.
     */
    fun sendInitEvent() {
        sendEvent(endpoints.init) {
            putNoFields()
        }
    }

    /** Sends auction result telemetry when an ad finishes loading. */
    fun sendLoadSuccess(
        auctionContext: TelemetryAuctionContext,
        auctionPayload: String,
        bidPayload: String,
    ) =
        trackEvent(
            endpoint = endpoints.loadSuccess,
            eventName = "loadSuccess",
            auctionContext = auctionContext
        ) {
            putLoadSuccessFields(auctionContext, auctionPayload, bidPayload)
        }

    /** Sends loss telemetry for an attempted auction result. */
    fun sendLoss(
        auctionContext: TelemetryAuctionContext,
        auctionPayload: String,
        bidPayload: String,
        reason: LossReason,
        error: AdError? = null,
    ) =
        trackEvent(
            endpoint = endpoints.loss,
            eventName = "loss",
            auctionContext = auctionContext
        ) {
            putLossFields(auctionContext, auctionPayload, bidPayload, reason, error)
        }

    /** Clears deduplication state for an auction. */
    fun removeAuctionEvents(auctionId: String) {
        synchronized(sentEventKeys) {
            sentEventKeys.removeAll { it.auctionId == auctionId }
        }
    }

    /**
     * A null endpoint means the event type is not configured, and the method returns before
     * reading the clock or launching.
     */
    private fun sendEvent(endpoint: String?, fillFields: JSONObject.() -> Unit) {
        if (endpoint == null) return
        // Elapsed time is read on the calling thread before the launch, so it reflects when the
        // event was requested, not when the coroutine runs.
        val elapsedMillis = clock.elapsedSinceMark()
        scope.launch {
            val event = JSONObject()
            // A fresh id and the wall-clock time are produced per event inside the coroutine.
            event.put("header", TelemetryEvents.createEvent(DeviceInfo.generateId(), System.currentTimeMillis(), elapsedMillis))
            event.put("sdk", sdkInfo.toJson())
            if (configPayload.isNotEmpty()) {
                event.put("configTelemetryPayload", configPayload)
            }
            // Event-specific fields are added last, so a key they share with the common fields
            // would replace it.
            event.fillFields()
            // The event is serialized here so that a failed send persists exactly the JSON that
            // was attempted.
            sendEvents(endpoint, listOf(event), listOf(PendingTelemetryEvent(endpoint, event.toString())))
        }
    }

    private fun trackEvent(
        endpoint: String?,
        eventName: String,
        auctionContext: TelemetryAuctionContext,
        fillFields: JSONObject.() -> Unit,
    ) {
        // With the default empty set nothing is deduplicated. With {"impression"}, a second
        // sendImpression for auction "a1" finds the key already present and returns before
        // sending.
        if (allowedEventTypes.contains(eventName)) {
            val key = AuctionEventKey(auctionContext.auctionId, eventName)
            synchronized(sentEventKeys) {
                // The key is recorded before the send and before the null-endpoint check, so a
                // failed or skipped send still blocks later repeats for that auction.
                if (!sentEventKeys.add(key)) {
                    logger.debug("Suppressing duplicate $eventName for auction ${auctionContext.auctionId}")
                    return
                }
            }
        }
        sendEvent(endpoint, fillFields)
    }

    private suspend fun sendEvents(
        endpoint: String,
        events: List<JSONObject>,
        pendingEvents: List<PendingTelemetryEvent>,
    ) {
        val result = sender.sendBatch(endpoint, events)
        // Any result other than Failure counts as delivered and leaves the store untouched.
        if (result !is Result.Failure) return
        // Client errors (4xx) are dropped rather than stored, so they are never retried.
        if (result.error.code == ErrorCode.clientError()) {
            logger.warn("Discarding ${pendingEvents.size} telemetry events after client error")
            return
        }
        logger.debug("Persisting ${pendingEvents.size} failed telemetry events for retry")
        // Events are stored one by one, which keeps their endpoint so retryPendingEvents can
        // regroup them.
        for (pendingEvent in pendingEvents) {
            eventStore.add(pendingEvent)
        }
    }

    /** Sends bid request telemetry for an auction. */
    fun sendBidRequest(auctionContext: TelemetryAuctionContext) =
        trackEvent(
            endpoint = endpoints.bidReq,
            eventName = "bidReq",
            auctionContext = auctionContext
        ) {
            putBidRequestFields(auctionContext)
        }

    /** Sends a click telemetry event with the click count for the auction. */
    fun sendClick(
        auctionContext: TelemetryAuctionContext,
        auctionPayload: String,
        bidPayload: String,
        clickCount: Int,
    ) =
        trackEvent(endpoints.click, "click", auctionContext) {
            putClickFields(
                auctionContext = auctionContext,
                auctionPayload = auctionPayload,
                bidPayload = bidPayload,
                clickCount = clickCount,
            )
        }

    /** Sends an SDK error telemetry event. */
    fun sendError(message: String, details: String?) =
        sendEvent(endpoints.error) {
            putErrorFields(message, details)
        }

    /** Sends an impression telemetry event for an auction. */
    fun sendImpression(
        auctionContext: TelemetryAuctionContext,
        auctionPayload: String,
        bidPayload: String,
    ) =
        trackEvent(
            endpoint = endpoints.impression,
            eventName = "impression",
            auctionContext = auctionContext
        ) {
            putImpressionFields(auctionContext, auctionPayload, bidPayload)
        }

    private fun JSONObject.putLoadSuccessFields(
        auctionContext: TelemetryAuctionContext,
        auctionPayload: String,
        bidPayload: String,
    ) {
        put("auction", auctionContext.toJson())
        // Empty payload strings are omitted instead of being sent as empty values. The same rule
        // applies in the loss, click and impression builders.
        if (auctionPayload.isNotEmpty()) {
            put("auctionTelemetryPayload", auctionPayload)
        }
        if (bidPayload.isNotEmpty()) {
            put("bidTelemetryPayload", bidPayload)
        }
    }

    private fun JSONObject.putLossFields(
        auctionContext: TelemetryAuctionContext,
        auctionPayload: String,
        bidPayload: String,
        reason: LossReason,
        error: AdError?,
    ) {
        put("auction", auctionContext.toJson())
        if (auctionPayload.isNotEmpty()) {
            put("auctionTelemetryPayload", auctionPayload)
        }
        if (bidPayload.isNotEmpty()) {
            put("bidTelemetryPayload", bidPayload)
        }
        // The loss reason is always sent. Error code and message are added only when an AdError is
        // given, and the code is written as its nested code value.
        put("lossReason", reason.code)
        error?.let {
            put("errorCode", it.code.code)
            put("errorMessage", it.message)
        }
    }

    private fun JSONObject.putBidRequestFields(auctionContext: TelemetryAuctionContext) {
        put("auction", auctionContext.toJson())
    }

    private fun JSONObject.putClickFields(
        auctionContext: TelemetryAuctionContext,
        auctionPayload: String,
        bidPayload: String,
        clickCount: Int,
    ) {
        put("auction", auctionContext.toJson())
        if (auctionPayload.isNotEmpty()) {
            put("auctionTelemetryPayload", auctionPayload)
        }
        if (bidPayload.isNotEmpty()) {
            put("bidTelemetryPayload", bidPayload)
        }
        // The click count is written as given, with no check on its range.
        put("clickCount", clickCount)
    }

    private fun JSONObject.putErrorFields(message: String, details: String?) {
        put("message", message)
        // Null, empty or whitespace-only details are left out, so only the message is sent.
        details?.takeIf { it.isNotBlank() }?.let { put("details", it) }
    }

    private fun JSONObject.putImpressionFields(
        auctionContext: TelemetryAuctionContext,
        auctionPayload: String,
        bidPayload: String,
    ) {
        put("auction", auctionContext.toJson())
        if (auctionPayload.isNotEmpty()) {
            put("auctionTelemetryPayload", auctionPayload)
        }
        if (bidPayload.isNotEmpty()) {
            put("bidTelemetryPayload", bidPayload)
        }
    }

    /**
     * A no-op builder that lets the init event go through the same sendEvent path as the other
     * events.
     */
    private fun JSONObject.putNoFields() = Unit

    /**
     * Data-class equality compares auctionId and eventType by value, which is what lets the set
     * detect a repeated pair.
     */
    data class AuctionEventKey(
        val auctionId: String,
        val eventType: String,
    )
}
