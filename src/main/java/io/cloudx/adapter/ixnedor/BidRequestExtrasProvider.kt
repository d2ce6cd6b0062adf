/*
 * Supplies bidder parameters and a per-request bid token to the mediation SDK. provideBidderParams
 * reads the identifiers Initializer stored in IxnedorConfig, so it returns null until initialize()
 * has stored at least one of them. provideExtras asks the network SDK for a bid token and reports
 * it, or a failure, through the request's callback.
 */
package io.cloudx.adapter.ixnedor

import androidx.annotation.Keep
import com.ixnedor.sdk.adsbase.IxnedorSDK
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.adapter.BidRequest
import io.cloudx.sdk.adapter.BidderAdapter

@Keep
object BidRequestExtrasProvider : BidderAdapter {

    override fun provideBidderParams(): Map<String, Any>? {
        val config = IxnedorConfig.snapshot
        val bidderParams = mutableMapOf<String, Any>()
        // Numeric IDs are sent as Long and anything else as the raw string, e.g. "12345" becomes
        // 12345L while "abc" stays "abc".
        config.accountId?.let { id ->
            bidderParams["accountId"] = id.toLongOrNull() ?: id
        }
        config.siteId?.let { id ->
            bidderParams["siteId"] = id.toLongOrNull() ?: id
        }
        // Only the first zone ID is sent; any others are ignored.
        config.zoneIds.firstOrNull()?.let { id ->
            bidderParams["zoneId"] = id.toLongOrNull() ?: id
        }

        if (bidderParams.isEmpty()) return null

        return bidderParams
    }

    override fun provideExtras(params: BidRequest) {
        val logger = params.logger
        val bidCallback = params.callback

        logger.debug("Requesting Ixnedor bid token")

        try {
            val bidToken = IxnedorSDK.getBidToken()

            if (bidToken.isEmpty()) {
                logger.warn("Ixnedor bid token is null or empty")
                bidCallback.onBidFailed(
                    AdErrors.create(ErrorCode.Companion.adapterInternalError, "Ixnedor bid token is null or empty", null)
                )
                return
            }

            logger.debug("Bid token collected successfully")
            bidCallback.onBidReceived(mapOf("bid_token" to bidToken))
        } catch (e: Exception) {
            logger.error("Failed to get Ixnedor bid token: ${e.message}")
            bidCallback.onBidFailed(
                AdErrors.create(ErrorCode.Companion.adapterInternalError, "Failed to get Ixnedor bid token: ${e.message}", null)
            )
        }
    }
}
