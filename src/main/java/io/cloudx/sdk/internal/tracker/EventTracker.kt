/*
 * Builds tracking payloads for bid requests, clicks, impressions, SDK init and SDK errors, encodes
 * each with a secret and campaign id derived from accountId, and sends it on a coroutine scope.
 * Each track method builds and encodes its payload on the caller's thread and then hands it to
 * trackEventAsync, which launches persistAndSendEvent. When a send fails with anything other than
 * a client error, the event goes into pendingEventStore. retryPendingEvents later drains that
 * store and sends everything in one bulk call, putting the events back if that call also fails
 * retryably.
 */
package io.cloudx.sdk.internal.tracker

import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.store.PendingEventStore
import io.cloudx.sdk.internal.tracker.bulk.EventAM
import io.cloudx.sdk.internal.tracker.bulk.EventTrackerBulkApi
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.DeviceInfo
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.ErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tracks analytics events by encrypting them and sending them to the event tracking endpoint.
 * Events whose delivery fails with a retryable error are stored and resent in the next session.
 */
internal class EventTracker(
    private val accountId: String,
    private val trackingFieldResolver: TrackingFieldResolver,
    private val payloadBuilder: PayloadBuilder,
    private val eventTrackerApi: EventTrackerApi,
    private val eventTrackerBulkApi: EventTrackerBulkApi,
    private val scope: CoroutineScope = CoroutineScopes.createScope("EventTracker"),
    private val pendingEventStore: PendingEventStore<EventAM>,
) {
    private val logger = Logger.buildTagOnly("EventTracker")

    /**
     * The secret and campaign id depend only on accountId, so every event from this tracker shares
     * them. The pair is ordered (encoded payload, campaign id) to match the destructuring in the
     * track methods.
     */
    private fun encryptPayload(payload: String): Pair<String, String> {
        val secret = XorEncryption.generateXorSecret(accountId)
        val campaignId = XorEncryption.generateCampaignIdBase64(accountId)
        val encrypted = XorEncryption.encrypt(payload, secret)
        return encrypted to campaignId
    }

    private suspend fun persistAndSendEvent(
        encryptedPayload: String, campaignId: String, eventType: EventType,
    ): Result<Unit> {
        // The event is built before the send so that exactly the payload that was attempted can be
        // stored and later resent through the bulk API.
        val event = EventAM(encryptedPayload, campaignId, eventType.code, eventType.pathSegment)
        val result = eventTrackerApi.send(
            pathSegment = eventType.pathSegment,
            encodedData = encryptedPayload,
            campaignId = campaignId,
            eventName = eventType.code,
        )
        if (result is Result.Failure) {
            // Only clientError leads to a discard. EventTrackerApi gives 429, timeouts, 5xx,
            // network and unexpected failures other codes, so all of those reach the else branch
            // and are stored.
            if (result.error.code == ErrorCode.clientError()) {
                logger.error("${eventType} delivery failed with client error, discarding")
            } else {
                logger.warn("${eventType} delivery failed, will retry next session")
                pendingEventStore.add(event)
            }
        }
        // trackEventAsync ignores this result, so the log line and the store write are the only
        // visible effects of a failure.
        return result
    }

    private suspend fun sendBulkEvents(events: List<EventAM>) {
        val result = eventTrackerBulkApi.send(events)
        // Same rule as single sends, applied to the whole batch. On success or a client error the
        // events are gone for good, because takeAll already removed them from the store.
        if (result is Result.Failure && result.error.code != ErrorCode.clientError()) {
            // Retryable failure: put events back for next session
            events.forEach { pendingEventStore.add(it) }
        }
    }

    fun retryPendingEvents() {
        scope.launch {
            // takeAll empties the store before sending, so events re-added after a failure wait
            // for a later call instead of being sent twice.
            val pending = pendingEventStore.takeAll()
            if (pending.isEmpty()) return@launch
            logger.debug("Sending ${pending.size} queued events from previous session")
            sendBulkEvents(pending)
        }
    }

    fun trackBidRequest(auctionId: String) {
        val rawPayload = trackingFieldResolver.buildPayload(auctionId)
        val (encryptedPayload, campaignId) = encryptPayload(rawPayload)
        trackEventAsync(encryptedPayload, campaignId, EventType.BID_REQUEST)
    }

    fun trackClick(auctionId: String, bidId: String, clickCount: Int) {
        // For example, auctionId "a1" with clickCount 3 gives the token "a1-3".
        val token = "$auctionId-$clickCount"
        // replace swaps every occurrence of auctionId in the built payload for the token, not only
        // the auction id field.
        val rawPayload = trackingFieldResolver.buildPayload(auctionId, bidId).replace(auctionId, token)
        val (encryptedPayload, campaignId) = encryptPayload(rawPayload)
        trackEventAsync(encryptedPayload, campaignId, EventType.CLICK)
    }

    fun trackError(errorMessage: String, errorDetails: String) {
        val sessionId = DeviceInfo.currentSessionId()
        val rawPayload = payloadBuilder.buildErrorPayload(sessionId, errorMessage, errorDetails)
        val (encryptedPayload, campaignId) = encryptPayload(rawPayload)
        trackEventAsync(encryptedPayload, campaignId, EventType.SDK_ERROR)
    }

    /**
     * Returns as soon as the coroutine is launched, so the caller never waits for or sees the
     * delivery result.
     */
    fun trackEventAsync(encryptedPayload: String, campaignId: String, eventType: EventType) {
        scope.launch {
            persistAndSendEvent(encryptedPayload, campaignId, eventType)
        }
    }

    fun trackImpression(auctionId: String, bidId: String) {
        val rawPayload = trackingFieldResolver.buildPayload(auctionId, bidId)
        val (encryptedPayload, campaignId) = encryptPayload(rawPayload)
        trackEventAsync(encryptedPayload, campaignId, EventType.IMPRESSION)
    }


    fun trackSdkInit() {
        val sessionId = DeviceInfo.currentSessionId()
        val rawPayload = payloadBuilder.buildSdkInitPayload(sessionId)
        val (encryptedPayload, campaignId) = encryptPayload(rawPayload)
        trackEventAsync(encryptedPayload, campaignId, EventType.SDK_INIT)
    }
}
