/*
 * Joins revenue events from the ILRD providers with the latest filled auction per ad type and
 * reports each joined event as JSON through a RevenueReporter. On construction it subscribes all
 * providers, collects the merged event flow, and separately follows the auctions flow, keeping one
 * pending auction per ad type. Each event claims and removes the pending auction for its ad
 * format, so an auction is attached to at most one event; later events of that type go out without
 * auction ids. All collection and sending run in the tracker's scope.
 */
package io.cloudx.sdk.internal.ilrd

import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.ads.Auction
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.ilrd.model.IlrdEvent
import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.Result
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class IlrdTracker(
    private val accountId: String,
    private val sessionId: String,
    private val sdkVersion: String,
    private val ilrdService: IlrdService,
    private val sender: RevenueReporter,
    auctions: SharedFlow<Auction>,
    private val scope: CoroutineScope = CoroutineScopes.createScope("IlrdTracker")
) {

    companion object {
        private const val OS = "android"
    }

    private val logger = Logger.instance.buildTagOnly("IlrdTracker")
    /**
     * A ConcurrentHashMap because the auction collector and the per-event coroutines in scope both
     * read and write it. It holds one entry per ad type, and the newest filled auction wins.
     */
    private val pendingAuctions: MutableMap<AdType, Auction> = ConcurrentHashMap()

    init {
        // If no provider subscribed, events are never collected, but auctions are still tracked
        // below.
        when (val result = ilrdService.subscribeAll()) {
            is Result.Success -> {
                ilrdService
                    .eventsFlow
                    .onEach { providerEvent ->
                        trackEvent(providerEvent)
                    }
                    .launchIn(scope)
            }

            is Result.Failure -> {
                logger.error("ILRD subscribe failed: ${result.error.detail}")
            }
        }

        // A filled auction replaces the pending entry for its ad type. A no-fill auction clears
        // that entry, so a later event is not tied to an older auction.
        auctions.onEach { auction ->
            if (!auction.isNoFill) {
                logger.debug("Caching no-fill auction: $auction")
                pendingAuctions[auction.adType] = auction
                return@onEach
            }

            pendingAuctions.remove(auction.adType)
        }.launchIn(scope)
    }

    /**
     * A null ad format matches no auction and leaves the map untouched.
     */
    private fun removeAuction(adType: AdType?): Auction? {
        if (adType == null) return null

        return pendingAuctions.remove(adType)
    }

    /**
     * Each event is sent in its own coroutine, so the event collector moves on without waiting for
     * the network call. Send failures are only logged, and the event is not retried.
     */
    private fun trackEvent(providerEvent: IlrdProviderEvent) = scope.launch {
        val auction = removeAuction(providerEvent.adFormat)

        val event = IlrdEvent(
            accountId = accountId,
            sessionId = sessionId,
            os = OS,
            sdkVersion = sdkVersion,
            cxAuctionId = auction?.auctionId,
            cxAdUnitId = auction?.adUnitId,
            providerEvent = providerEvent
        )

        val jsonString = event.toJson()

        logger.debug("ILRD event: $jsonString")

        when (val result = sender.reportImpression(jsonString)) {
            is Result.Success<*> -> {}

            is Result.Failure -> {
                logger.error("Failed to send ILRD event: ${result.error.detail}")
            }
        }
    }

    /**
     * Null optional fields are omitted rather than written as JSON null. id goes out under
     * "id" and rawAdFormat under "adFormat".
     */
    private fun IlrdEvent.toJson(): String {
        val obj = JSONObject()

        obj.put("accountId", accountId)
        obj.put("sessionId", sessionId)
        obj.put("os", os)
        obj.put("sdkVersion", sdkVersion)

        cxAuctionId?.let { obj.put("cxAuctionId", it) }
        cxAdUnitId?.let { obj.put("cxAdUnitId", it) }

        val provider = providerEvent
        obj.put("timestamp", provider.timestamp)
        obj.put("platform", provider.platform)
        provider.revenue?.let { obj.put("revenue", it.toDouble()) }
        provider.precision?.let { obj.put("precision", it) }
        provider.countryCode?.let { obj.put("countryCode", it) }
        provider.networkName?.let { obj.put("networkName", it) }
        provider.adUnitId?.let { obj.put("adUnitId", it) }
        provider.thirdPartyAdPlacementId?.let { obj.put("thirdPartyAdPlacementId", it) }
        provider.rawAdFormat?.let { obj.put("adFormat", it) }
        provider.creativeId?.let { obj.put("creativeId", it) }
        provider.networkPlacement?.let { obj.put("networkPlacement", it) }
        provider.userSegment?.let { obj.put("userSegment", it) }
        provider.id?.let { obj.put("id", it) }

        return obj.toString()
    }
}
