/*
 * Builds one auction request as JSON. fetchRequestData reads app, device and session data, copies
 * the processed geo data, adds privacy strings, then suspends in bidderExtras while each bidder
 * adapter supplies its parameters. Adapters are asked one after another, each with its own
 * BIDDER_TIMEOUT_MS limit, so a request can wait up to a second per adapter. Publisher extras from
 * the request's provider go in last.
 */
package io.cloudx.sdk.internal.bid

import android.content.Context
import io.cloudx.sdk.AdError
import io.cloudx.sdk.adapter.BidderAdapter
import io.cloudx.sdk.adapter.BidderCallback
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.adapter.AdapterFactory
import io.cloudx.sdk.internal.appinfo.AppInfoProvider
import io.cloudx.sdk.internal.deviceinfo.DeviceInfo2
import io.cloudx.sdk.internal.geo.GeoInfo
import io.cloudx.sdk.internal.keyOf
import io.cloudx.sdk.internal.privacy.ConsentManager2
import io.cloudx.sdk.internal.privacy.LocationSharingSettings
import io.cloudx.sdk.internal.toAdFormat
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * Builds the JSON body of a bid request from the ad unit, the app, the device, geo, privacy and
 * session data, and the extras each bidder adapter provides. BidRequester posts it to the auction.
 */
internal class BidClient(
    private val context: Context,
    private val sessionMetricsTracker: SessionMetricsTracker,
    private val adapters: Map<AdNetwork, BidderAdapter>,
    private val geoInfo: GeoInfo,
    private val privacyService: ConsentManager2,
    private val sessionId: String,
    private val pluginVersion: String? = null,
    private val testMode: Boolean = false,
) {

    /** One ad unit's request; appKey is the SDK key the auction is authorized with. */
    class BidRequest(
        val adUnitId: String,
        val adType: AdType,
        val accountId: String,
        val appKey: String,
        val appId: String,
        val priority: Int = 0,
        val adStateProvider: () -> Map<String, Any> = { emptyMap() },
    )

    /**
     * eventId becomes the body's requestId; the call suspends until all bidders have answered or
     * timed out.
     */
    suspend fun fetchRequestData(request: BidRequest, eventId: String): JSONObject {
        val appInfo = AppInfoProvider[context].resolveAppInfo()
        val device = DeviceInfo2.get(context).deviceInfo
        // Session metrics are read once, before any bidder is asked.
        val session = sessionMetricsTracker.getMetrics()
        return JSONObject().apply {
            put("requestId", eventId)
            put("adUnitId", request.adUnitId)
            put("adType", request.adType.name)
            put("accountId", request.accountId)
            put("appId", request.appId)
            put("sessionId", sessionId)
            put("test", testMode)
            // The pluginVersion key is left out entirely when there is none.
            pluginVersion?.let { put("pluginVersion", it) }
            put("app", JSONObject().put("bundle", appInfo.packageName).put("version", appInfo.appVersion))
            // org.json's put removes a key given null, so any of these device fields that is null
            // is absent from the body.
            put("device", JSONObject().put("os", device.os).put("osVersion", device.osVersion)
                .put("make", device.manufacturer).put("model", device.model).put("tablet", device.isTablet)
                .put("language", device.language).put("carrier", device.mobileCarrier))
            // Starts from a copy of the processed geo map; precise coordinates are added on top
            // only under the condition below.
            put("geo", JSONObject(geoInfo.processedGeoInfo).apply {
                // Precise geo only when the config allows it and the user hasn't opted out.
                if (LocationSharingSettings.isEnabled && !privacyService.isOptedOut()) {
                    // Coordinates are written as doubles; a missing latitude or longitude is
                    // skipped on its own.
                    geoInfo.latitude?.let { put("lat", it.toDouble()) }
                    geoInfo.longitude?.let { put("lon", it.toDouble()) }
                }
            })
            // These values go in as the consent manager returns them; a null string drops its key.
            put("privacy", JSONObject().put("gdprApplies", privacyService.gdprApplies())
                .put("gdprConsent", privacyService.getGdprConsentString())
                .put("usPrivacy", privacyService.ccpaString)
                .put("gpp", privacyService.getEffectiveGppString()))
            // Duration is written as a double next to the session's impression count.
            put("session", JSONObject().put("duration", session.sessionDuration.toDouble())
                .put("impressions", session.totalImpressions))
            put("bidders", bidderExtras(request.adType))
            // The provider runs at build time; its map is left out when toJson returns null.
            JsonUtils.toJson(request.adStateProvider())?.let { put("publisherExtras", it) }
        }
    }

    /** Each bidder adapter gets a short time to hand in its extras; one that fails or is late is left out. */
    private suspend fun bidderExtras(adType: AdType): JSONObject {
        val extras = JSONObject()
        // Adapters are asked one at a time. With three adapters that never answer, the request
        // waits about 3000 ms.
        for ((network, adapter) in adapters) {
            val params = withTimeoutOrNull(BIDDER_TIMEOUT_MS) {
                // The isActive checks let only the first answer resume the continuation. A second
                // answer, or one after the timeout, is ignored instead of resuming twice.
                suspendCancellableCoroutine<Map<String, Any>?> { cont ->
                    val callback = object : BidderCallback {
                        override fun onBidReceived(bidderParams: Map<String, Any>) {
                            if (cont.isActive) cont.resume(bidderParams)
                        }

                        override fun onBidFailed(adError2: AdError) {
                            // A failure resumes with null, like a timeout, so this bidder is left
                            // out.
                            if (cont.isActive) cont.resume(null)
                        }
                    }
                    // The bidder name is the network's string form followed by "Bidder".
                    adapter.provideExtras(
                        AdapterFactory.Instance.createBidRequest(context, adType.toAdFormat(), callback, "${network}Bidder")
                    )
                }
            }
            // Keyed by network.keyOf(); a null from toJson also leaves the bidder out.
            params?.let { JsonUtils.toJson(it) }?.let { extras.put(network.keyOf(), it) }
        }
        return extras
    }

    private companion object {
        /**
         * Per-adapter limit on waiting for extras, in milliseconds.
         */
        const val BIDDER_TIMEOUT_MS = 1000L
    }
}
