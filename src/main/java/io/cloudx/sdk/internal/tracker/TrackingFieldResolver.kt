package io.cloudx.sdk.internal.tracker

import io.cloudx.sdk.internal.privacy.ConsentManager2
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Resolves the tracking fields that the config names in [trackers] and joins their values with
 * ";" into one tracking payload. A field is a dotted path in one of these sources:
 * - `sdk.<name>`: the session's own values, and those set per auction with [setSdkParam]
 *   (`sdk.auctionId`, `sdk.bidId`, `sdk.sessionId`, `sdk.sdkVersion`, `sdk.appKey`, ...);
 * - `bidRequest.<path>`: the bid request sent for the auction ([setRequestData]);
 * - `bidResponse.<path>`: the bid response of the auction ([setResponseData]);
 * - `bid.<path>`: the bid of the response whose id is the given bid id;
 * - `config.<path>`: the SDK config response ([rawTrackingFields]).
 * A field that resolves to nothing gives an empty value, so every payload has one value per field.
 */
internal class TrackingFieldResolver(
    private val sessionId: String,
    private val sdkVersion: String,
    private val appKey: String,
    private val deviceType: String,
    private val connectionTypeId: Int,
    private val sdkType: String,
    private val loggerNameProvider: () -> String?,
    private val trackers: List<String>,
    private val rawTrackingFields: JSONObject,
    private val hashedGeoIp: String?,
    private val privacyManager: ConsentManager2,
) {
    private val requestData = ConcurrentHashMap<String, JSONObject>()
    private val responseData = ConcurrentHashMap<String, JSONObject>()
    private val sdkParams = ConcurrentHashMap<String, MutableMap<String, String>>()

    fun setRequestData(requestId: String, data: JSONObject) {
        requestData[requestId] = data
    }

    fun setResponseData(auctionId: String, response: JSONObject) {
        responseData[auctionId] = response
    }

    fun setSdkParam(requestId: String, name: String, value: String) {
        sdkParams.getOrPut(requestId) { ConcurrentHashMap() }[name] = value
    }

    fun buildPayload(auctionId: String, bidId: String? = null): String =
        trackers.joinToString(separator = ";") { resolveField(auctionId, it, bidId).orEmpty() }

    /** The value of one field path for the auction (and bid), or null when it has none. */
    fun resolveField(auctionId: String, field: String, bidId: String? = null): String? {
        val source = field.substringBefore('.')
        val path = field.substringAfter('.', "")
        return when (source) {
            "sdk" -> sdkParams[auctionId]?.get(field) ?: sdkValue(path, auctionId, bidId)
            "bidRequest" -> requestData[auctionId]?.valueAt(path)
            "bidResponse" -> responseData[auctionId]?.valueAt(path)
            "bid" -> findBid(auctionId, bidId)?.valueAt(path)
            "config" -> rawTrackingFields.valueAt(path)
            else -> null
        }
    }

    private fun sdkValue(name: String, auctionId: String, bidId: String?): String? = when (name) {
        "auctionId" -> auctionId
        "bidId" -> bidId
        "sessionId" -> sessionId
        "sdkVersion" -> sdkVersion
        "appKey" -> appKey
        "deviceType" -> deviceType
        "connectionType" -> connectionTypeId.toString()
        "sdkType" -> sdkType
        "loggerName" -> loggerNameProvider()
        // The hashed IP is withheld from users who opted out of sale or sharing.
        "hashedGeoIp" -> hashedGeoIp?.takeUnless { privacyManager.isOptedOut() }
        "timestamp" -> System.currentTimeMillis().toString()
        else -> null
    }

    private fun findBid(auctionId: String, bidId: String?): JSONObject? {
        if (bidId == null) return null
        val seatBids = responseData[auctionId]?.optJSONArray("seatbid") ?: return null
        for (i in 0 until seatBids.length()) {
            val bids = seatBids.optJSONObject(i)?.optJSONArray("bid") ?: continue
            for (j in 0 until bids.length()) {
                val bid = bids.optJSONObject(j) ?: continue
                if (bid.optString("id") == bidId) return bid
            }
        }
        return null
    }

    /** Follows a dotted path; a numeric segment indexes an array. */
    private fun JSONObject.valueAt(path: String): String? {
        var current: Any? = this
        for (segment in path.split('.')) {
            current = when (current) {
                is JSONObject -> current.opt(segment)
                is JSONArray -> segment.toIntOrNull()?.let { current.opt(it) }
                else -> null
            }
        }
        return when (current) {
            null, JSONObject.NULL -> null
            else -> current.toString()
        }
    }
}
