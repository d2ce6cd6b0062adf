/*
 * Converts the config body into a Config through a single call, parse, which delegates to
 * parseConfig. parseConfig reads the top-level keys and delegates ad units to parseAdUnit. It uses
 * small helpers for optional URLs, tri-state flags, and object or string arrays. Absent sections
 * are replaced by empty objects, so their fields fall back to the defaults of the matching config
 * classes. A missing required key, an element of the wrong type, or an unknown ad unit type throws
 * JSONException, which ends the whole parse as a failure Result.
 */
package io.cloudx.sdk.internal.config

import io.cloudx.sdk.AdExtra
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.LogLevel2
import io.cloudx.sdk.internal.keyToAdNetwork
import io.cloudx.sdk.internal.remotelog.RemoteLogConfig
import io.cloudx.sdk.internal.telemetry.TelemetryEventType
import io.cloudx.sdk.internal.telemetry.TelemetryEventsConfig
import io.cloudx.sdk.internal.telemetry.TelemetryLogsConfig
import io.cloudx.sdk.internal.telemetry.TelemetryMetricConfig
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsConfig
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failureWithMessage
import io.cloudx.sdk.internal.util.JsonBundleConverter
import io.cloudx.sdk.internal.util.success
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns the body of a 200 config answer into a Config. The JSON keys are the Config property
 * names; an ad unit's "type" picks its AdUnit class as AdUnitResolver.getAdType reads it back.
 */
internal object ConfigResponseParser {

    /**
     * Only JSONException is mapped to networkInvalidResponse; other exceptions leave this method
     * unhandled.
     */
    fun parse(body: String): Result<Config> = try {
        success(parseConfig(JSONObject(body)))
    } catch (e: JSONException) {
        failureWithMessage(ErrorCode.Companion.networkInvalidResponse, "Invalid config response: ${e.message}", e)
    }

    private fun parseConfig(json: JSONObject): Config {
        // A default MetricsConfig supplies the fallback for the three numeric metrics fields. The
        // boolean flags have no fallback and stay null when absent.
        val defaults = Config.MetricsConfig()
        // An absent section becomes an empty object, so every opt call below falls back to its
        // default.
        val metrics = json.optJSONObject("metrics") ?: JSONObject()
        val device = json.optJSONObject("deviceConfig") ?: JSONObject()
        val telemetryMetrics = json.optJSONObject("telemetryMetricsConfig") ?: JSONObject()
        val telemetryEvents = json.optJSONObject("telemetryEventsConfig") ?: JSONObject()
        val telemetryLogs = json.optJSONObject("telemetryLogsConfig") ?: JSONObject()
        // accountId, sessionId and the auction, tracking, win-loss and geo URLs are required; the
        // other strings read as "" when absent. Bidders are keyed by network and ad units by id.
        // With duplicates, associate and associateBy keep the later entry. Every
        // winLossNotificationPayloadConfig value is read with getString. locationSharingEnabled
        // defaults to true when absent.
        return Config(
            accountId = json.getString("accountId"),
            organizationId = json.optString("organizationId"),
            sessionId = json.getString("sessionId"),
            appId = json.optString("appId"),
            accountName = json.optString("accountName"),
            configTelemetryPayload = json.optString("configTelemetryPayload"),
            auctionEndpointUrl = json.getString("auctionEndpointUrl"),
            trackingEndpointUrl = json.getString("trackingEndpointUrl"),
            winLossEndpointUrl = json.getString("winLossEndpointUrl"),
            geoEndpointUrl = json.getString("geoEndpointUrl"),
            ilrdEndpointUrl = json.optUrl("ilrdEndpointUrl"),
            sdkInitEndpointUrl = json.optUrl("sdkInitEndpointUrl"),
            sdkBidReqEndpointUrl = json.optUrl("sdkBidReqEndpointUrl"),
            sdkLoadSuccessEndpointUrl = json.optUrl("sdkLoadSuccessEndpointUrl"),
            sdkLossEndpointUrl = json.optUrl("sdkLossEndpointUrl"),
            sdkImpressionEndpointUrl = json.optUrl("sdkImpressionEndpointUrl"),
            sdkClickEndpointUrl = json.optUrl("sdkClickEndpointUrl"),
            sdkRewardEndpointUrl = json.optUrl("sdkRewardEndpointUrl"),
            sdkErrorEndpointUrl = json.optUrl("sdkErrorEndpointUrl"),
            sdkMetricsEndpointUrl = json.optUrl("sdkMetricsEndpointUrl"),
            sdkCrashEndpointUrl = json.optUrl("sdkCrashEndpointUrl"),
            sdkLogEndpointUrl = json.optUrl("sdkLogEndpointUrl"),
            bidders = json.objects("bidders").associate { bidder ->
                keyToAdNetwork(bidder.getString("network")) to Config.Bidder(
                    initData = JsonBundleConverter.toBundle(bidder.optJSONObject("initData") ?: JSONObject()),
                    initTimeoutMs = if (bidder.has("initTimeoutMs")) bidder.getLong("initTimeoutMs") else null,
                )
            },
            adUnits = json.objects("adUnits").map(::parseAdUnit).associateBy { it.adUnitId },
            trackers = json.strings("trackers"),
            geoHeaders = json.objects("geoHeaders").map { Config.GeoHeader(it.getString("source"), it.getString("target")) },
            winLossNotificationPayloadConfig = json.optJSONObject("winLossNotificationPayloadConfig")
                ?.let { payload -> payload.keys().asSequence().associateWith { payload.getString(it) } }
                ?: emptyMap(),
            metrics = Config.MetricsConfig(
                sendIntervalSeconds = metrics.optLong("sendIntervalSeconds", defaults.sendIntervalSeconds),
                maxQueueSize = metrics.optInt("maxQueueSize", defaults.maxQueueSize),
                sampleRate = metrics.optDouble("sampleRate", defaults.sampleRate),
                sdkApiCallsEnabled = metrics.optFlag("sdkApiCallsEnabled"),
                networkCallsEnabled = metrics.optFlag("networkCallsEnabled"),
                networkCallsBidReqEnabled = metrics.optFlag("networkCallsBidReqEnabled"),
                networkCallsInitSdkReqEnabled = metrics.optFlag("networkCallsInitSdkReqEnabled"),
                networkCallsGeoReqEnabled = metrics.optFlag("networkCallsGeoReqEnabled"),
                networkCallsAdapterInitEnabled = metrics.optFlag("networkCallsAdapterInitEnabled"),
                networkCallsAdapterLoadEnabled = metrics.optFlag("networkCallsAdapterLoadEnabled"),
                networkCallsAdapterErrorEnabled = metrics.optFlag("networkCallsAdapterErrorEnabled"),
                networkCallsTimeToFirstAdEnabled = metrics.optFlag("networkCallsTimeToFirstAdEnabled"),
                networkCallsBidTokenEnabled = metrics.optFlag("networkCallsBidTokenEnabled"),
            ),
            deviceConfig = Config.DeviceConfig(test = device.optInt("test", 0), debug = device.optBoolean("debug", false)),
            locationSharingEnabled = json.optBoolean("locationSharingEnabled", true),
            remoteLogConfig = json.optJSONObject("remoteLogConfig")?.let {
                // When remoteLogConfig is present, minLevel is required and must be an exact
                // LogLevel2 constant name. An unknown name throws IllegalArgumentException from
                // valueOf, which parse does not catch. durationSeconds and maxEntries are null
                // when absent.
                RemoteLogConfig(LogLevel2.valueOf(it.getString("minLevel")), it.strings("messageFilters"),
                    if (it.has("durationSeconds")) it.getLong("durationSeconds") else null, if (it.has("maxEntries")) it.getInt("maxEntries") else null)
            },
            telemetryMetricsConfig = TelemetryMetricsConfig().run {
                // run exposes the default instance's properties, so each absent key keeps its
                // default. The copy arguments are positional: interval, queue size, sample rate,
                // then the per-metric map. {"metrics":{"x":{"sampleRate":0.5}}} gives x mapped to
                // TelemetryMetricConfig(0.5). A named metric without sampleRate throws.
                copy(telemetryMetrics.optLong("sendIntervalSeconds", sendIntervalSeconds), telemetryMetrics.optInt("maxQueueSize", maxQueueSize),
                    telemetryMetrics.optDouble("sampleRate", sampleRate), (telemetryMetrics.optJSONObject("metrics") ?: JSONObject()).let { named ->
                        named.keys().asSequence().associateWith { TelemetryMetricConfig(named.getJSONObject(it).getDouble("sampleRate")) }
                    })
            },
            telemetryEventsConfig = TelemetryEventsConfig().run {
                // Positional copy: retries, base delay, store size, then the once-per-auction set.
                // Repeated event names collapse through toSet, and each name must match a
                // TelemetryEventType constant exactly.
                copy(telemetryEvents.optInt("maxRetries", maxRetries), telemetryEvents.optDouble("retryBaseDelaySeconds", retryBaseDelaySeconds),
                    telemetryEvents.optLong("maxPendingStoreSizeBytes", maxPendingStoreSizeBytes),
                    telemetryEvents.strings("oncePerAuctionEvents").map(TelemetryEventType::valueOf).toSet())
            },
            telemetryLogsConfig = TelemetryLogsConfig().run {
                // Absent buffer size or flush interval keeps the default instance's value.
                copy(telemetryLogs.optInt("maxBufferSize", maxBufferSize), telemetryLogs.optLong("flushIntervalSeconds", flushIntervalSeconds))
            },
            rawJson = json,
            serverTimeMs = if (json.has("serverTimeMs")) json.getLong("serverTimeMs") else null,
        )
    }

    /**
     * id and type are required. name falls back to the id, and priority, width, height and
     * refreshSeconds read 0 when absent.
     */
    private fun parseAdUnit(unit: JSONObject): Config.AdUnit {
        val id = unit.getString("id")
        val name = unit.optString("name", id)
        val priority = unit.optInt("priority")
        val width = unit.optInt("width")
        val height = unit.optInt("height")
        val refresh = unit.optInt("refreshSeconds")
        // The comparison is case-sensitive. Any other type string throws JSONException, which
        // parse turns into a failure for the whole config.
        return when (val type = unit.getString("type")) {
            "banner" -> Config.AdUnit.RefreshableAdUnit.InterstitialAdUnit(id, name, priority, width, height, refresh)
            "mrec" -> Config.AdUnit.RefreshableAdUnit.BannerAdUnit(id, name, priority, width, height, refresh)
            "interstitial" -> Config.AdUnit.RewardedAdUnit(id, name, priority, width, height)
            "rewarded" -> Config.AdUnit.FormatAdUnit(id, name, priority, width, height, object : AdExtra {})
            "native" -> Config.AdUnit.NativeAdUnit(id, name, priority, width, height)
            else -> throw JSONException("Unknown ad unit type '$type' for ad unit '$id'")
        }
    }

    /**
     * Absent and empty values both become null.
     */
    private fun JSONObject.optUrl(key: String): String? = optString(key).takeIf { it.isNotEmpty() }

    /**
     * Tri-state: absent gives null. A present value that is not a boolean throws JSONException.
     */
    private fun JSONObject.optFlag(key: String): Boolean? = if (has(key)) getBoolean(key) else null

    /**
     * A missing array gives an empty list. An element that is not an object throws.
     */
    private fun JSONObject.objects(key: String): List<JSONObject> =
        optJSONArray(key)?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } } ?: emptyList()

    /**
     * A missing array gives an empty list. Each element is read with getString.
     */
    private fun JSONObject.strings(key: String): List<String> =
        optJSONArray(key)?.let { array: JSONArray -> (0 until array.length()).map { array.getString(it) } } ?: emptyList()
}
