package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.bid.BidResponse

/** An auction's bids in the order they are tried, with the answer they came from. */
internal class AuctionResult(
    val rankedBids: List<RankedBid>,
    val auctionId: String,
    val response: BidResponse,
)

/** What AdLoader.events reports after each auction's load; the ILRD tracker reads it as an Auction. */
internal data class AdLoadedEvent(
    val adFormat: AdType,
    val auctionId: String,
    val adUnitId: String,
    val success: Boolean,
) {
    val adType: AdType get() = adFormat
    val isNoFill: Boolean get() = !success
}

internal typealias Auction = AdLoadedEvent
