/*
 * Holds one endpoint URL for each telemetry event kind, and create copies each one from the Config
 * field with the same purpose. Every URL is nullable, so callers must handle an event kind that
 * has no endpoint configured.
 */
package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.internal.config.Config

internal data class EventTelemetryEndpoints(
    val init: String?,
    val bidReq: String?,
    val loadSuccess: String?,
    val loss: String?,
    val impression: String?,
    val click: String?,
    private val reward: String?,
    val error: String?,
) {
    companion object {
        /**
         * No validation is done, so null or empty values pass through unchanged.
         */
        fun create(config: Config): EventTelemetryEndpoints {
            return EventTelemetryEndpoints(
                init = config.sdkInitEndpointUrl,
                bidReq = config.sdkBidReqEndpointUrl,
                loadSuccess = config.sdkLoadSuccessEndpointUrl,
                loss = config.sdkLossEndpointUrl,
                impression = config.sdkImpressionEndpointUrl,
                click = config.sdkClickEndpointUrl,
                reward = config.sdkRewardEndpointUrl,
                error = config.sdkErrorEndpointUrl,
            )
        }
    }
}
