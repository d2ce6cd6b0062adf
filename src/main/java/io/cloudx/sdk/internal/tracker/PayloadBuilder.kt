/*
 * Builds semicolon-separated tracking payloads from a template that is computed once. create runs
 * a standard banner bid request through BidClient, using the placeholder as the event id, and
 * hands the request data to TrackingFieldResolver. The resulting payload is kept as the template.
 * Each build method then replaces the placeholder with a real event id and may append two escaped
 * trailing fields.
 */
package io.cloudx.sdk.internal.tracker

import android.content.Context
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.bid.BidClient
import io.cloudx.sdk.internal.geo.GeoInfo
import io.cloudx.sdk.internal.privacy.ConsentManager2
import io.cloudx.sdk.internal.util.DeviceInfo

/**
 * The private constructor means instances come only from create, so every builder holds a template
 * produced by the resolver.
 */
internal class PayloadBuilder private constructor(private val basePayload: String) {

    companion object {
        /**
         * Marker token that stands in for the event id inside the template until a build method
         * substitutes a real one.
         */
        private const val PLACEHOLDER_EVENT_ID = "{eventId}"

        suspend fun create(
            context: Context,
            accountId: String,
            appId: String,
            appKey: String,
            sessionId: String,
            sessionMetricsTracker: SessionMetricsTracker,
            trackingFieldResolver: TrackingFieldResolver,
            geoInfo: GeoInfo,
            privacyService: ConsentManager2,
            pluginVersion: String? = null,
        ): PayloadBuilder {
            val bidClient = BidClient(
                context = context,
                sessionMetricsTracker = sessionMetricsTracker,
                emptyMap(),
                geoInfo = geoInfo,
                privacyService = privacyService,
                sessionId = sessionId,
                pluginVersion = pluginVersion,
            )

            val bidRequest = BidClient.BidRequest(
                adType = AdType.BannerType.StandardBannerType,
                adUnitId = "",
                appId = appId,
                accountId = accountId,
                appKey = appKey
            )

            // The resolver gets the request data and is asked for the payload under the same
            // placeholder key, so the template is built from exactly this request's data;
            // setRequestData runs before buildPayload.
            val requestData = bidClient.fetchRequestData(bidRequest, PLACEHOLDER_EVENT_ID)
            trackingFieldResolver.setRequestData(PLACEHOLDER_EVENT_ID, requestData)
            val basePayload = trackingFieldResolver.buildPayload(PLACEHOLDER_EVENT_ID)


            return PayloadBuilder(basePayload)
        }
    }

    fun buildCrashPayload(
        eventId: String,
        errorMessage: String,
        errorDetails: String,
    ): String {
        // The local name shadows the template field, which stays unchanged for later calls.
        // String.replace substitutes every occurrence: template "x;{eventId};y" with eventId "e1"
        // becomes "x;e1;y".
        val basePayload =
            basePayload.replace(PLACEHOLDER_EVENT_ID, eventId)
        // Each value goes through DeviceInfo.escape before being joined with ';'. For example,
        // message "m" and details "d" append ";m;d" to the substituted template.
        val errorParams = ";${DeviceInfo.escape(errorMessage)};${DeviceInfo.escape(errorDetails)}"
        return "$basePayload$errorParams"
    }

    fun buildErrorPayload(
        eventId: String,
        errorMessage: String,
        errorDetails: String,
    ): String {
        val basePayload =
            basePayload.replace(PLACEHOLDER_EVENT_ID, eventId)
        val errorParams = ";${DeviceInfo.escape(errorMessage)};${DeviceInfo.escape(errorDetails)}"
        return "$basePayload$errorParams"
    }

    fun buildMetricPayload(
        eventId: String,
        metricName: String,
        metricData: String,
    ): String {
        val basePayload =
            basePayload.replace(PLACEHOLDER_EVENT_ID, eventId)
        // The metric name and data fill the same two trailing slots that the crash and error
        // payloads use for message and details.
        val errorParams = ";${DeviceInfo.escape(metricName)};${DeviceInfo.escape(metricData)}"
        return "$basePayload$errorParams"
    }

    fun buildSdkInitPayload(
        eventId: String,
    ): String {
        val basePayload =
            basePayload.replace(PLACEHOLDER_EVENT_ID, eventId)
        // The SDK init payload carries no trailing fields; only the event id is substituted.
        return "$basePayload"
    }
}
