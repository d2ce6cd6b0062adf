/*
 * Collects a Unity Ads bid token for a bid request and reports the outcome through the request's
 * callback. If Unity Ads is not yet initialized, it fails at once. Otherwise it builds a token
 * configuration from the mapped ad format and the mediation info, then asks Unity Ads for a token.
 * That callback reports either a failure or a one-entry map.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.TokenConfiguration
import com.unity3d.ads.UnityAds
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.adapter.BidRequest
import io.cloudx.sdk.adapter.BidderAdapter
import io.cloudx.sdk.AdErrors

@Keep
object BidRequestExtrasProvider : BidderAdapter {

    override fun provideExtras(params: BidRequest) {
        val logger = params.logger
        val adFormat = params.adFormat
        // On this path no token is requested, and the failure reaches the callback before
        // provideExtras returns.
        if (!UnityAds.isInitialized) {
            logger.debug("Unity Ads not initialized, cannot provide bid token")
            params.callback.onBidFailed(
                AdErrors.createWithDescription(ErrorCode.notInitialized(),
                    "Unity Ads not initialized", null
                )
            )
            return
        }

        val tokenConfiguration = TokenConfiguration.Builder(adFormat.toAdFormat())
            .withMediationInfo(mediationInfo(params.sdkVersion))
            .build()

        logger.info("Requesting Unity Ads bid token for format: ${adFormat.name}")
        UnityAds.getToken(tokenConfiguration) { token ->
            if (token == null) {
                logger.warn("Bid token is null")
                params.callback.onBidFailed(
                    AdErrors.createWithDescription(ErrorCode.unknown(),
                        "Unity bid token is null", null
                    )
                )
                return@getToken
            }

            logger.info("Bid token collected successfully")
            // The token is the only extra and goes under the key bid_token.
            params.callback.onBidReceived(mapOf("bid_token" to token))
        }
    }

    /**
     * Uses the same mediation name and adapter version string that the initializer and
     * MetadataProvider use.
     */
    private fun mediationInfo(sdkVersion: String): MediationInfo =
        MediationInfo("cloudx", sdkVersion, "3.2.0")
}
