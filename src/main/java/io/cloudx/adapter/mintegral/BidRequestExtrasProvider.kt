/*
 * Supplies Mintegral's buyer UID as a bid-request extra. It calls onBidFailed when the SDK isn't
 * initialized, when the UID is null or empty, or when fetching it throws. Otherwise it calls
 * onBidReceived with a one-entry map under bid_token.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import com.mbridge.msdk.mbbid.out.BidManager
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.adapter.BidRequest
import io.cloudx.sdk.adapter.BidderAdapter
import io.cloudx.sdk.adapter.ThreadRequirement

/**
 * Bid request extras provider for Mintegral.
 * Provides client-side bid token for bidding.
 */
@Keep
internal object BidRequestExtrasProvider : BidderAdapter {

    /**
     * No thread constraint is declared, so the host may call provideExtras from any thread.
     */
    override fun getExtrasThreadRequirement(): ThreadRequirement = ThreadRequirement.Companion.any

    override fun provideExtras(params: BidRequest) {
        val logger = params.logger
        val context = params.context

        if (!MintegralSdkState.isSdkInitialized()) {
            logger.error("Mintegral SDK not initialized, cannot get bid token")
            params.callback.onBidFailed(
                AdErrors.createWithDescription(ErrorCode.notInitialized(), "Mintegral SDK not initialized", null)
            )
            return
        }

        logger.debug("Requesting Mintegral buyer UID")

        try {
            // The UID is requested with the application context derived from the request's
            // context.
            var buyerUID = BidManager.getBuyerUid(context.applicationContext)

            // A null or empty UID is treated as a failure with unknownError rather than sent as an
            // empty token.
            if (buyerUID.isNullOrEmpty()) {
                logger.warn("Mintegral bid token is null or empty")
                params.callback.onBidFailed(
                    AdErrors.createWithDescription(
                        ErrorCode.unknownError(),
                        "Mintegral bid token is null or empty", null
                    )
                )
                return
            }

            logger.debug("Bid token collected successfully")
            params.callback.onBidReceived(mapOf("bid_token" to buyerUID))

        } catch (e: Exception) {
            // Exceptions from the SDK call are reported as a bid failure with the cause attached,
            // instead of propagating to the caller.
            logger.error("Failed to get Mintegral buyer UID", e)
            params.callback.onBidFailed(
                AdErrors.create(
                    ErrorCode.unknownError(),
                    "Failed to get Mintegral buyer UID",
                    e
                )
            )
        }
    }
}
