/*
 * Supplies Meta's bidder token as bid-request extras. provideExtras fetches the token on whatever
 * thread the SDK calls it from, because the thread requirement is any. It then reports either a
 * map holding the token and an optional test-ad prefix through onBidReceived, or an internal error
 * through onBidFailed.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep
import com.facebook.ads.AdSettings
import com.facebook.ads.BidderTokenProvider
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.adapter.BidRequest
import io.cloudx.sdk.adapter.BidderAdapter
import io.cloudx.sdk.adapter.ThreadRequirement

@Keep
internal object BidRequestExtrasProvider : BidderAdapter {
    override fun getExtrasThreadRequirement(): ThreadRequirement = ThreadRequirement.Companion.any
    override fun provideExtras(
        params: BidRequest,
    ) {
        val logger = params.logger

        logger.info("Requesting Meta bidder token")
        // Simple and direct - no extra transformation
        val token = BidderTokenProvider.getBidderToken(params.context)

        // A null token is the only failure path; each call ends in exactly one of the two
        // callbacks.
        if (token != null) {
            val extras = mutableMapOf<String, Any>(
                "bidder_token" to token
            )

            // If a Meta test ad type is set, include it as a hint parameter.
            resolveTestAdTypePrefix()?.let { prefix ->
                extras["test_ad_type_prefix"] = prefix
                logger.info("Including test_ad_type_prefix: $prefix")
            }

            logger.info("Bidder token collected successfully")
            params.callback.onBidReceived(extras.toMap())
        } else {
            logger.error("Meta bidder token is null")
            params.callback.onBidFailed(
                AdErrors.createWithDescription(
                    ErrorCode.internalError(),
                    "Meta bidder token is null", null
                )
            )
        }
    }

    private fun resolveTestAdTypePrefix(): String? {
        // Any exception while reading the test ad type is swallowed, so the bid proceeds without a
        // prefix.
        return try {
            val type = AdSettings.getTestAdType() ?: return null
            testAdTypeToPrefix(type)
        } catch (e: Exception) {
            null
        }
    }

    private fun testAdTypeToPrefix(type: AdSettings.TestAdType): String? {
        // DEFAULT means no test type was chosen, so no prefix is sent; a blank type string is
        // dropped too.
        if (type == AdSettings.TestAdType.DEFAULT) return null
        return type.adTypeString.takeIf { !it.isNullOrBlank() }
    }
}
