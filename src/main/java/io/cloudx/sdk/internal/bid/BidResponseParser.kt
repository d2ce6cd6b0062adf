/*
 * Parses an auction answer in one pass. parse wraps parseResponse, which walks each seatbid entry
 * with the objects helper and hands every bid, together with its seat name, to parseBid. parseBid
 * decides which bids survive. The seatnonbid section is read the same way without filtering. A
 * JSONException thrown anywhere, such as a missing required id or an array element that is not an
 * object, aborts the whole parse and reaches the single catch in parse.
 */
package io.cloudx.sdk.internal.bid

import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.keyToAdNetwork
import io.cloudx.sdk.internal.renderer.CreativeType
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.util.JsonBundleConverter
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failureWithMessage
import io.cloudx.sdk.internal.util.success
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns the body of a 200 auction answer (OpenRTB-like: id, seatbid[].bid[], nbr, seatnonbid) into
 * a BidResponse. A CloudX bid without a creativeType can't be rendered and is dropped. A body that
 * isn't valid JSON is reported to both trackers and ends as an invalid-response failure.
 */
internal object BidResponseParser {

    /**
     * Only JSONException is turned into a failure Result; any other exception propagates to the
     * caller.
     */
    fun parse(rawJson: String, eventTracker: EventTracker, telemetry: EventTelemetryTracker): Result<BidResponse> = try {
        success(parseResponse(JSONObject(rawJson)))
    } catch (e: JSONException) {
        // The message is built once, so both trackers and the returned failure carry the same
        // text.
        val message = "Invalid bid response: ${e.message}"
        eventTracker.trackError(message, e.stackTraceToString())
        telemetry.sendError(message, e.stackTraceToString())
        failureWithMessage(ErrorCode.Companion.networkInvalidResponse, message, e)
    }

    private fun parseResponse(json: JSONObject): BidResponse {
        // A seat without a "bid" array yields an empty SeatBidHolder rather than being skipped.
        val seatBids = json.objects("seatbid").map { seat ->
            SeatBidHolder(seat.objects("bid").mapNotNull { parseBid(it, seat.optString("seat")) })
        }
        // Missing or empty seat and impid strings become null, and a missing statuscode reads as
        // 0.
        val seatNonBids = json.objects("seatnonbid").map { seat ->
            SeatNonBid(seat.optString("seat").ifEmpty { null },
                seat.objects("nonbid").map { NonBid(it.optString("impid").ifEmpty { null }, it.optInt("statuscode")) })
        }
        // "id" is read with getString, so a response without an auction id fails as a whole.
        // auctionTelemetryPayload is "" when ext is absent, and nbr is null only when the key is
        // missing.
        return BidResponse(
            auctionId = json.getString("id"),
            seatBids = seatBids,
            auctionTelemetryPayload = json.optJSONObject("ext")?.optString("auctionTelemetryPayload").orEmpty(),
            nbr = if (json.has("nbr")) json.getInt("nbr") else null,
            seatNonBids = seatNonBids,
        )
    }

    private fun parseBid(bid: JSONObject, seat: String): Bid? {
        // The bid's own "network" wins over the seat name. A bid with no network on seat "X"
        // resolves keyToAdNetwork("X").
        val network = keyToAdNetwork(bid.optString("network").ifEmpty { seat })
        // The match ignores case, so "html" gives HTML. An unrecognised value like "foo" gives
        // null, the same as an absent one.
        val creativeType = bid.optString("creativeType").ifEmpty { null }
            ?.let { type -> CreativeType.values().firstOrNull { it.name.equals(type, ignoreCase = true) } }
        // Returning null makes mapNotNull drop the bid from its seat.
        if (network == AdNetwork.CloudX && creativeType == null) return null
        // "id" is required per bid. A missing price counts as 0.0, and a missing ext becomes the
        // bundle of an empty object.
        return Bid(
            bidId = bid.getString("id"),
            adm = bid.optString("adm"),
            revenue = bid.optDouble("price", 0.0),
            adNetwork = network,
            rank = bid.optInt("rank"),
            adapterExtras = JsonBundleConverter.toBundle(bid.optJSONObject("ext") ?: JSONObject()),
            rawJson = bid,
            creativeType = creativeType,
            dealId = bid.optString("dealid").ifEmpty { null },
            creativeId = bid.optString("creativeId").ifEmpty { null },
            roundId = bid.optString("roundId").ifEmpty { null },
            lineItemId = bid.optString("lineItemId").ifEmpty { null },
            bidTelemetryPayload = bid.optString("bidTelemetryPayload"),
        )
    }

    /**
     * A missing key gives an empty list. An element that is not an object throws JSONException.
     */
    private fun JSONObject.objects(key: String): List<JSONObject> =
        optJSONArray(key)?.let { array: JSONArray -> (0 until array.length()).map { array.getJSONObject(it) } } ?: emptyList()
}
