/*
 * Pairs a bid with a suspend call that builds its ad controller lazily.
 */
package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.internal.bid.Bid

internal data class RankedBid(
    val bid: Bid,
    val createAdapter: suspend () -> AdController?
)
