/*
 * Serializes one auction's identifiers to JSON. auctionId and adUnitId are always written. Each
 * optional field is written only when it is non-null and not blank, so a whitespace-only value is
 * left out just like null.
 */
package io.cloudx.sdk.internal.telemetry

import org.json.JSONObject

internal data class TelemetryAuctionContext(
    val auctionId: String,
    val adUnitId: String,
    val adUnitType: String? = null,
    val adUnitName: String? = null,
    val placement: String? = null,
    val customData: String? = null,
    val winningBidderName: String? = null
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("auctionId", auctionId)
    put("adUnitId", adUnitId)
        adUnitType?.takeIf { it.isNotBlank() }?.let { put("adUnitType", it) }
        adUnitName?.takeIf { it.isNotBlank() }?.let { put("adUnitName", it) }
        placement?.takeIf { it.isNotBlank() }?.let { put("placement", it) }
        customData?.takeIf { it.isNotBlank() }?.let { put("customData", it) }
        winningBidderName?.takeIf { it.isNotBlank() }?.let { put("winningBidderName", it) }
    }
}
