package io.cloudx.sdk.internal.tracker.winloss

import android.content.Context
import io.cloudx.sdk.AdError
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.bid.Bid
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.httpclient.addBearerAuth
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.jsonMediaType
import io.cloudx.sdk.internal.store.PendingEventStore
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.util.CoroutineScopes
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Posts a bid's lifecycle events (load, render, click, loss) to the win/loss endpoint. The body
 * holds the fields that the config's payload map names (key to tracking field path), plus the
 * event, the reason and the bid's price. Sends that fail on the network or the server's side are
 * stored and posted again in the next session.
 */
internal class WinLossTracker(
    private val sdkKey: String,
    private val endpointUrl: String,
    private val payloadConfig: Map<String, String>,
    private val trackingFieldsResolver: TrackingFieldResolver,
    private val pendingEvents: PendingEventStore<String>,
    private val httpClient: OkHttpClient,
    private val scope: CoroutineScope = CoroutineScopes.createScope("WinLossTracker"),
) {
    private val logger = Logger.buildTagOnly("WinLossTracker")

    fun sendEvent(
        auctionId: String,
        bid: Bid,
        event: BidLifecycleEvent,
        reason: LossReason,
        error: AdError? = null,
    ) {
        val body = JSONObject()
        for ((key, field) in payloadConfig) {
            trackingFieldsResolver.resolveField(auctionId, field, bid.bidId)?.let { body.put(key, it) }
        }
        body.put("auctionId", auctionId)
            .put("bidId", bid.bidId)
            .put("price", bid.revenue)
            .put("event", event.eventName)
            .put("lossReason", reason.code)
        error?.let { body.put("errorCode", it.code.code).put("errorMessage", it.message) }
        val payload = body.toString()
        scope.launch {
            if (post(payload)) return@launch
            pendingEvents.add(payload)
        }
    }

    fun sendPendingEvents() {
        scope.launch {
            for (payload in pendingEvents.takeAll()) {
                if (!post(payload)) pendingEvents.add(payload)
            }
        }
    }

    /** True when the event is done with: delivered, or refused as a client error. */
    private suspend fun post(payload: String): Boolean {
        val request = Request.Builder().url(endpointUrl).addBearerAuth(sdkKey)
            .post(payload.toRequestBody(jsonMediaType)).build()
        return try {
            executeWithRetry(httpClient, request, RetryPolicy.Exponential(maxRetries = 2), null).use {
                if (it.code in 400..499 && it.code != 429) logger.warn("Win/loss event refused: HTTP ${it.code}")
                it.isSuccessful || (it.code in 400..499 && it.code != 429)
            }
        } catch (e: IOException) {
            logger.warn("Win/loss event not sent: ${e.message}")
            false
        }
    }

    companion object {
        fun create(
            appContext: Context,
            sdkKey: String,
            endpointUrl: String,
            payloadConfig: Map<String, String>,
            trackingFieldsResolver: TrackingFieldResolver,
            pendingEvents: PendingEventStore<String>,
        ) = WinLossTracker(
            sdkKey, endpointUrl, payloadConfig, trackingFieldsResolver, pendingEvents,
            HttpClientFactory.INSTANCE.getDefaultClient(appContext),
        )
    }
}
