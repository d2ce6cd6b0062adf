/*
 * Holds the SDK's configuration as immutable data: endpoint URLs, bidder init data keyed by ad
 * network, ad units keyed by string, tracker and geo-header lists, metrics, device and telemetry
 * settings, and the JSON object it came from. Nested types model each part, and the ad units form
 * a sealed hierarchy, so a `when` over a unit's type can cover every case. Nothing here parses or
 * checks values; whoever builds a Config supplies them all.
 */
package io.cloudx.sdk.internal.config

import android.os.Bundle
import io.cloudx.sdk.AdExtra
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.remotelog.RemoteLogConfig
import io.cloudx.sdk.internal.telemetry.TelemetryEventsConfig
import io.cloudx.sdk.internal.telemetry.TelemetryLogsConfig
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsConfig
import org.json.JSONObject

/**
 * Required fields have no defaults. The optional sdk endpoints default to null, and the telemetry
 * configs default to their no-argument constructors, so callers can omit them. Generated equals
 * and copy include rawJson, and org.json's JSONObject compares by identity, so two Configs built
 * from separately parsed but identical JSON are not equal.
 */
internal data class Config(
    val accountId: String,
    val organizationId: String,
    val sessionId: String,
    val appId: String,
    val accountName: String,
    val configTelemetryPayload: String,
    val auctionEndpointUrl: String,
    val trackingEndpointUrl: String,
    val winLossEndpointUrl: String,
    val geoEndpointUrl: String,
    val ilrdEndpointUrl: String?,
    val sdkInitEndpointUrl: String? = null,
    val sdkBidReqEndpointUrl: String? = null,
    val sdkLoadSuccessEndpointUrl: String? = null,
    val sdkLossEndpointUrl: String? = null,
    val sdkImpressionEndpointUrl: String? = null,
    val sdkClickEndpointUrl: String? = null,
    val sdkRewardEndpointUrl: String? = null,
    val sdkErrorEndpointUrl: String? = null,
    val sdkMetricsEndpointUrl: String? = null,
    val sdkCrashEndpointUrl: String? = null,
    val sdkLogEndpointUrl: String? = null,
    val bidders: Map<AdNetwork, Bidder>,
    val adUnits: Map<String, AdUnit>,
    val trackers: List<String>,
    val geoHeaders: List<GeoHeader>,
    val winLossNotificationPayloadConfig: Map<String, String>,
    val metrics: MetricsConfig,
    val deviceConfig: DeviceConfig = DeviceConfig(),
    val locationSharingEnabled: Boolean = true,
    val remoteLogConfig: RemoteLogConfig? = null,
    val telemetryMetricsConfig: TelemetryMetricsConfig = TelemetryMetricsConfig(),
    val telemetryEventsConfig: TelemetryEventsConfig = TelemetryEventsConfig(),
    val telemetryLogsConfig: TelemetryLogsConfig = TelemetryLogsConfig(),
    val rawJson: JSONObject,
    val serverTimeMs: Long? = null,
) {

    // Pairs a source string with a target string. Nothing shown here says how the pair is applied.
    data class GeoHeader(
        val source: String,
        val target: String
    )

    // Bundle does not override equals, so two Bidder values with the same init data compare equal
    // only when they share one Bundle. initTimeoutMs is nullable, which keeps "no timeout given"
    // distinct from zero.
    data class Bidder(
        val initData: Bundle,
        val initTimeoutMs: Long?
    )

    // AdUnit and its subclasses are plain classes, not data classes, so equality is by identity
    // and there is no copy.
    sealed class AdUnit(
        val adUnitId: String,
        val adUnitName: String,
        val priority: Int,
        val width: Int,
        val height: Int,
    ) {
        /**
         * Only banner and interstitial units carry refreshSeconds; the rewarded, native and format
         * units do not.
         */
        sealed class RefreshableAdUnit(
            adUnitId: String, adUnitName: String, priority: Int, width: Int, height: Int,
            val refreshSeconds: Int
        ) : AdUnit(adUnitId, adUnitName, priority, width, height) {
            class BannerAdUnit(
                adUnitId: String, adUnitName: String, priority: Int, width: Int, height: Int,
                refreshSeconds: Int
            ) : RefreshableAdUnit(adUnitId, adUnitName, priority, width, height, refreshSeconds)

            class InterstitialAdUnit(
                adUnitId: String, adUnitName: String, priority: Int, width: Int, height: Int,
                refreshSeconds: Int
            ) : RefreshableAdUnit(adUnitId, adUnitName, priority, width, height, refreshSeconds)
        }

        class RewardedAdUnit(
            adUnitId: String, adUnitName: String, priority: Int, width: Int, height: Int
        ) : AdUnit(adUnitId, adUnitName, priority, width, height)

        class NativeAdUnit(
            adUnitId: String, adUnitName: String, priority: Int, width: Int, height: Int
        ) : AdUnit(adUnitId, adUnitName, priority, width, height)

        /**
         * Adds an AdExtra format to the shared base fields.
         */
        class FormatAdUnit(
            adUnitId: String, adUnitName: String, priority: Int, width: Int, height: Int,
            val format: AdExtra
        ) : AdUnit(adUnitId, adUnitName, priority, width, height)
    }

    data class DeviceConfig(
        val test: Int = 0,
        val debug: Boolean = false
    )

    // Unless overridden, metrics are sent every 60 seconds, with at most 300 queued entries and a
    // sample rate of 1.0. The nullable toggles keep "not configured" (null) distinct from false.
    data class MetricsConfig(
        val sendIntervalSeconds: Long = 60L,
        val maxQueueSize: Int = 300,
        val sampleRate: Double = 1.0,
        val sdkApiCallsEnabled: Boolean? = null,
        val networkCallsEnabled: Boolean? = null,
        val networkCallsBidReqEnabled: Boolean? = null,
        val networkCallsInitSdkReqEnabled: Boolean? = null,
        val networkCallsGeoReqEnabled: Boolean? = null,
        val networkCallsAdapterInitEnabled: Boolean? = null,
        val networkCallsAdapterLoadEnabled: Boolean? = null,
        val networkCallsAdapterErrorEnabled: Boolean? = null,
        val networkCallsTimeToFirstAdEnabled: Boolean? = null,
        val networkCallsBidTokenEnabled: Boolean? = null,
    )
}
