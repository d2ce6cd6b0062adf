/*
 * Models a closed set of telemetry events, each fixing its event name in the base constructor and
 * building its own JSON payload in toJson. The events come in three shapes: ones carrying only a
 * duration, ones that wrap a TelemetryHttp and return its JSON unchanged, and auction-related ones
 * that nest a TelemetryAuctionContext alongside optional payload strings and errors. Null fields
 * and empty payload strings are left out of the JSON rather than written as null or empty. No
 * toJson writes the name or the timestamp, so a consumer has to read them from the event object
 * itself.
 */
package io.cloudx.sdk.internal.telemetry

import org.json.JSONObject

/**
 * Sealed, so a when over events is exhaustive across the subclasses declared here; each subclass
 * passes its own fixed name string.
 */
internal sealed class TelemetryEvent(
    val name: String,
) {
    /**
     * Set when the base initializer runs, so it is outside every data class's equals, hashCode and
     * copy parameters; copy() on an event yields a new instance with a fresh timestamp.
     */
    val timestamp: Long = System.currentTimeMillis()

    /**
     * Each implementation here builds its top-level JSONObject anew on every call.
     */
    abstract fun toJson(): JSONObject

    data class SdkInit(
        val duration: Long
    ) : TelemetryEvent("method_init") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class SdkInitRequest(
        val http: TelemetryHttp,
    ) : TelemetryEvent("network_call_sdk_init_req") {
        /**
         * Returns the HTTP fields at the top level of the payload instead of nesting them under a
         * key; GeoRequest and BidRequest follow the same pattern.
         */
        override fun toJson(): JSONObject = http.toJson()
    }

    data class AdapterInit(
        val adNetwork: String,
        val duration: Long,
        val error: TelemetryError?
    ) : TelemetryEvent("network_call_adapter_init") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("adNetwork", adNetwork)
            put("duration", duration)
            // A null error omits the key entirely, so a successful init produces only adNetwork
            // and duration.
            error?.let { put("error", it.toJson()) }
        }
    }

    data class AdapterInitAll(
        val duration: Long,
        val adapterCount: Int
    ) : TelemetryEvent("adapter_init_all") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("duration", duration)
            put("adapterCount", adapterCount)
        }
    }

    data class AdapterDiscoveryFailure(
        val className: String,
        val error: TelemetryError
    ) : TelemetryEvent("adapter_discovery_failure") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("className", className)
            put("error", error.toJson())
        }
    }

    data class TimeToFirstAd(
        val duration: Long,
    ) : TelemetryEvent("network_call_time_to_first_ad") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class GeoRequest(
        val http: TelemetryHttp,
    ) : TelemetryEvent("network_call_geo_req") {
        override fun toJson(): JSONObject = http.toJson()
    }

    data class BidRequest(
        val http: TelemetryHttp,
    ) : TelemetryEvent("network_call_bid_req") {
        override fun toJson(): JSONObject = http.toJson()
    }

    data class CreateBanner(
        val duration: Long,
    ) : TelemetryEvent("method_create_banner") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class CreateInterstitial(
        val duration: Long,
    ) : TelemetryEvent("method_create_interstitial") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class CreateMrec(
        val duration: Long,
    ) : TelemetryEvent("method_create_mrec") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class BannerRefresh(
        val duration: Long,
    ) : TelemetryEvent("method_banner_refresh") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class BidToAuction(
        val duration: Long,
    ) : TelemetryEvent("bid_to_auction_latency") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class LoadToBid(
        val duration: Long,
    ) : TelemetryEvent("ad_load_to_bid_latency") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("duration", duration)
        }
    }

    /**
     * Unlike MethodLoad, the auction context here is required and always written, and a bid-level
     * payload string is carried as well.
     */
    data class AdapterLoad(
        val auction: TelemetryAuctionContext,
        val auctionTelemetryPayload: String,
        val bidTelemetryPayload: String,
        val duration: Long,
        val error: TelemetryError?,
    ) : TelemetryEvent("network_call_adapter_load") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("auction", auction.toJson())
            // Empty strings are skipped: with auctionTelemetryPayload "" and bidTelemetryPayload
            // "abc", the JSON holds auction, bidTelemetryPayload and duration, plus error only if
            // non-null.
            if (auctionTelemetryPayload.isNotEmpty()) put("auctionTelemetryPayload", auctionTelemetryPayload)
            if (bidTelemetryPayload.isNotEmpty()) put("bidTelemetryPayload", bidTelemetryPayload)
            put("duration", duration)
            error?.let { put("error", it.toJson()) }
        }
    }

    /**
     * Has AdapterLoad's fields except duration, and its error is non-null, so the error key is
     * always present.
     */
    data class AdapterError(
        val auction: TelemetryAuctionContext,
        val auctionTelemetryPayload: String,
        val bidTelemetryPayload: String,
        val error: TelemetryError,
    ) : TelemetryEvent("network_call_adapter_error") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("auction", auction.toJson())
            if (auctionTelemetryPayload.isNotEmpty()) put("auctionTelemetryPayload", auctionTelemetryPayload)
            if (bidTelemetryPayload.isNotEmpty()) put("bidTelemetryPayload", bidTelemetryPayload)
            put("error", error.toJson())
        }
    }

    data class BidTokenCollection(
        val adNetwork: String,
        val duration: Long,
        val error: TelemetryError? = null,
    ) : TelemetryEvent("network_call_bid_token") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("adNetwork", adNetwork)
            put("duration", duration)
            error?.let { put("error", it.toJson()) }
        }
    }

    /**
     * The auction context is nullable here, so a load event can be recorded without one; the
     * auction key is then absent.
     */
    data class MethodLoad(
        val duration: Long,
        val auction: TelemetryAuctionContext?,
        val auctionTelemetryPayload: String,
        val error: TelemetryError?,
    ) : TelemetryEvent("method_load") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("duration", duration)
            auction?.let { put("auction", it.toJson()) }
            if (auctionTelemetryPayload.isNotEmpty()) put("auctionTelemetryPayload", auctionTelemetryPayload)
            error?.let { put("error", it.toJson()) }
        }
    }

    /**
     * Same fields and serialization as MethodLoad; only the event name differs.
     */
    data class MethodShow(
        val duration: Long,
        val auction: TelemetryAuctionContext?,
        val auctionTelemetryPayload: String,
        val error: TelemetryError?,
    ) : TelemetryEvent("method_show") {
        override fun toJson(): JSONObject = JSONObject().apply {
            put("duration", duration)
            auction?.let { put("auction", it.toJson()) }
            if (auctionTelemetryPayload.isNotEmpty()) put("auctionTelemetryPayload", auctionTelemetryPayload)
            error?.let { put("error", it.toJson()) }
        }
    }
}
