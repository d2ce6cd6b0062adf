/*
 * Loads a Meta AdView banner for a bid and relays its events to the SDK's AdListener2. load reads
 * the placement ID from the server extras and fails fast with a bad-request error when it is
 * missing. Otherwise it builds the AdView and loads it with the adm bid payload. destroy releases
 * the view and clears listener. The callback object keeps the listener it captured during load, so
 * after destroy only the loaded event is suppressed, through the adView null check.
 */
package io.cloudx.adapter.meta

import android.content.Context
import android.os.Bundle
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.Logger
import io.cloudx.sdk.adapter.AdListener2
import io.cloudx.sdk.adapter.AdLoader
import io.cloudx.sdk.adapter.AdapterPayload

internal class BannerAdapter(
    private val context: Context,
    private val serverParams: Bundle,
    private val adm: String,
    private val adSize: io.cloudx.sdk.adapter.AdSize2,
    private var listener: AdListener2?,
    private val logger: Logger
) : AdLoader {

    /**
     * Created on each load and cleared by destroy; onAdLoaded reads it to hand the view to the
     * listener.
     */
    private var adView: AdView? = null

    override fun load(payload: AdapterPayload) {
        val placementId = MetaUtils.getPlacementId(serverParams)
        // An absent or empty placement ID is reported as a bad request, and no AdView is created.
        if (placementId.isNullOrEmpty()) {
            logger.warn("Meta placement ID is null or empty")
            listener?.onAdError(
                AdErrors.createWithDescription(
                    ErrorCode.Companion.adapterBadRequest,
                    "Meta placement ID is null or empty", null
                )
            )
            return
        }

        logger.info("Loading banner ad for Meta placement: $placementId")
        // Only the banner AdSize2 maps to the 50-high banner; every other size gets the 250-high
        // rectangle.
        adView = AdView(
            context,
            placementId,
            if (adSize == io.cloudx.sdk.adapter.AdSize2.Companion.banner) AdSize.BANNER_HEIGHT_50 else AdSize.RECTANGLE_HEIGHT_250
        )

        logger.info("Starting to load banner ad for Meta placement: $placementId")
        // The adm string is attached as the bid payload, and the listener is wired in before the
        // load starts.
        adView?.loadAd(
            adView!!.buildLoadAdConfig()
                .withAdListener(createListener(placementId, listener))
                .withBid(adm)
                .build()
        )
    }

    override fun destroy() {
        val placementId = MetaUtils.getPlacementId(serverParams)
        logger.info("Destroying banner ad for Meta placement: $placementId")
        adView?.destroy()
        adView = null
        listener = null
    }

    private fun createListener(
        placementId: String?,
        bidListener: AdListener2?
    ): AdListener {
        return object : AdListener {
            /**
             * The error is mapped through MetaUtils.mapError; e may be null, so the log line uses
             * safe calls.
             */
            override fun onError(ad: Ad?, e: AdError?) {
                logger.warn("Banner ad error for Meta placement $placementId with error: ${e?.errorMessage} (${e?.errorCode})")
                bidListener?.onAdError(MetaUtils.mapError(e))
            }

            override fun onAdLoaded(ad: Ad) {
                logger.info("Banner ad loaded for Meta placement: $placementId")
                // If destroy already ran, adView is null and the loaded event is dropped.
                val bannerAd = adView ?: return
                bidListener?.onAdLoaded(bannerAd)
            }

            override fun onAdClicked(ad: Ad) {
                logger.info("Banner ad clicked for Meta placement: $placementId")
                bidListener?.onAdClicked()
            }

            override fun onLoggingImpression(ad: Ad) {
                logger.info("Banner ad impression logged for Meta placement: $placementId")
                // Meta's impression callback is reported as both an impression and a shown event,
                // in that order.
                bidListener?.onAdImpression()
                bidListener?.onAdShown()
            }
        }
    }
}
