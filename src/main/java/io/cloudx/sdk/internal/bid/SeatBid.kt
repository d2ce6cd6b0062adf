package io.cloudx.sdk.internal.bid

/** One seat's bids in an auction answer. */
internal data class SeatBidHolder(val bids: List<Bid>)

/** A seat's reasons for not bidding, per impression. */
internal data class SeatNonBid(val seat: String?, val nonBids: List<NonBid>)

/** Why one impression got no bid from a seat: an OpenRTB bid status code. */
internal data class NonBid(val impId: String?, val statusCode: Int)
