/*
 * Carries an auction id with its seat bids; the other fields default to empty or null.
 */
package io.cloudx.sdk.internal.bid

internal data class BidResponse(
	val auctionId: String,
	val seatBids: List<SeatBidHolder>,
	val auctionTelemetryPayload: String = "",
	val nbr: Int? = null,
	val seatNonBids: List<SeatNonBid> = emptyList(),
)
