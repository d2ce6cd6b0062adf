/*
 * Asks the InMobi SDK for a bidding token and hands it to the bid request's callback. Each call
 * ends in exactly one callback: onBidFailed if the SDK is not initialized or returns no token,
 * otherwise onBidReceived.
 */
package io.cloudx.adapter.inmobi

import androidx.annotation.Keep
import com.inmobi.sdk.InMobiSdk
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.adapter.BidRequest
import io.cloudx.sdk.adapter.BidderAdapter
import io.cloudx.sdk.adapter.ThreadRequirement

@Keep
internal object BidRequestExtrasProvider : BidderAdapter {

    override fun getExtrasThreadRequirement(): ThreadRequirement = ThreadRequirement.Companion.any

    override fun provideExtras(params: BidRequest) {
        val logger = params.logger

        // Check if SDK is initialized before making any calls
        if (!InMobiSdk.isSDKInitialized()) {
            logger.error("InMobi SDK not initialized, cannot get bid token")
            params.callback.onBidFailed(
                AdErrors.createWithDescription(
                    ErrorCode.notInitialized(),
                    "InMobi SDK not initialized", null
                )
            )
            return
        }

        val partnerExtras = InMobiUtils.buildTrackingParams(params.sdkVersion)
        logger.info("Requesting InMobi token with partner extras: $partnerExtras")

        // The token request uses the same tracking parameters that banner loads set, built from
        // the CloudX SDK version.
        val token = InMobiSdk.getToken(partnerExtras, null)

        // An empty token is treated as no fill, just like null, so a blank bid_token is never
        // sent.
        if (token.isNullOrEmpty()) {
            logger.warn("InMobi bid token is null or empty")
            params.callback.onBidFailed(
                AdErrors.createWithDescription(
                    ErrorCode.noFill(),
                    "InMobi bid token is null or empty", null
                )
            )
            return
        }

        logger.info("Bid token collected successfully")
        // The token is sent as the only entry in the map, under the key "bid_token".
        params.callback.onBidReceived(mapOf("bid_token" to token))
    }
}
