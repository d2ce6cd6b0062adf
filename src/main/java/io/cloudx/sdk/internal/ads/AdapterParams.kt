/*
 * Bundles the ad unit, bid, revenue, auction id and telemetry payload handed to the adapter
 * factory.
 */
package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.internal.bid.Bid

internal data class AdapterParams(
    val adUnitId: String,
    val bid: Bid,
    val revenue:Double,
    val auctionId:String,
    val auctionTelemetryPayload:String
)
