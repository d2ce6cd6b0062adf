/*
 * Loads and reports one Mintegral banner from bid markup. load checks SDK state, placement ID, ad
 * unit ID and markup in that order and fails on the first problem. It then builds an MBBannerView
 * sized from the requested AdSize2, stores it, attaches a listener and starts loading from the
 * bid. The inner listener forwards SDK events to the stored callback and hands the stored view
 * back on success. destroy releases the view and drops the callback, so later SDK events reach no
 * one.
 */
package io.cloudx.adapter.mintegral

import android.content.Context
import android.os.Bundle
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.Logger
import io.cloudx.sdk.adapter.AdListener2
import io.cloudx.sdk.adapter.AdLoader
import io.cloudx.sdk.adapter.AdSize2
import io.cloudx.sdk.adapter.AdapterPayload

/**
 * Banner ad loader for Mintegral.
 *
 * Loads ads from bid response (ADM)
 */
internal class BannerAdapter(
    private val context: Context,
    private val adBundle: Bundle,
    private val adm: String,
    private val adSize: AdSize2,
    private var callback: AdListener2?,
    private val logger: Logger,
) : AdLoader {

    /**
     * Set in load before loading starts and cleared by destroy; the listener reads it to return
     * the view, so it stays null when load fails a check.
     */
    private var bannerView: MBBannerView? = null

    override fun load(payload: AdapterPayload) {
        if (!MintegralSdkState.isSdkInitialized()) {
            logger.error("Mintegral SDK not initialized")
            callback?.onAdError(
                AdErrors.createWithDescription(ErrorCode.notInitialized(), "Mintegral SDK not initialized", null)
            )
            return
        }

        val placementId = MintegralHelper.getPlacementId(adBundle)
        val adUnitId = MintegralHelper.getAdUnitId(adBundle)

        // isNullOrEmpty covers both a missing bundle key, where getString gives null, and an empty
        // string.
        if (placementId.isNullOrEmpty()) {
            logger.error("Mintegral placement ID is null or empty")
            callback?.onAdError(
                AdErrors.createWithDescription(
                    ErrorCode.Companion.adapterInvalidConfiguration,
                    "Mintegral placement ID is null or empty", null
                )
            )
            return
        }

        if (adUnitId.isNullOrEmpty()) {
            logger.error("Mintegral ad unit ID is null or empty")
            callback?.onAdError(
                AdErrors.createWithDescription(
                    ErrorCode.Companion.adapterInvalidConfiguration,
                    "Mintegral ad unit ID is null or empty", null
                )
            )
            return
        }

        // adm is non-null by type, so only the empty case needs checking.
        if (adm.isEmpty()) {
            logger.error("Mintegral bid token (adm) is empty")
            callback?.onAdError(
                AdErrors.createWithDescription(ErrorCode.Companion.adapterInvalidConfiguration, "Mintegral bid token (adm) is empty", null)
            )
            return
        }

        logger.debug("Loading banner ad for Mintegral placement: $placementId, adUnit: $adUnitId")

        // Mintegral BannerSize type codes; width and height come from the requested size
        val bannerSize = when (adSize) {
            AdSize2.Companion.banner -> BannerSize(4, adSize.w, adSize.h)
            // Example: a request equal to mrec yields BannerSize(2, w, h), while any size other
            // than banner or mrec falls through to type 5.
            AdSize2.Companion.mrec -> BannerSize(2, adSize.w, adSize.h)
            else -> BannerSize(5, adSize.w, adSize.h)
        }

        val view = MBBannerView(context)
        // Stored before loadFromBid so success callbacks can find the view through bannerView.
        bannerView = view
        view.apply {
            // Init with banner size, placement ID, and unit ID
            init(bannerSize, placementId, adUnitId)

            // Set auto-refresh to 0 (disabled)
            setRefreshTime(0)

            // Hide close button
            setAllowShowCloseBtn(false)

            // Set banner listener
            setBannerAdListener(BannerListener(placementId))

            // Load from bid
            logger.debug("Starting to load banner ad from bid for Mintegral placement: $placementId")
            // Returns immediately; the outcome arrives later through BannerListener.
            loadFromBid(adm)
        }
    }

    override fun destroy() {
        // The placement ID isn't kept as a field, so it is read again from the bundle just for
        // logging.
        val placementId = MintegralHelper.getPlacementId(adBundle)
        logger.debug("Destroying banner ad for Mintegral placement: $placementId")
        bannerView?.release()
        bannerView = null
        // Clearing callback turns any SDK event that arrives after destroy into a no-op through
        // the safe calls in the listener.
        callback = null
    }

    /**
     * Inner, so it reads the adapter's current bannerView and callback when each event fires
     * rather than values captured at construction.
     */
    private inner class BannerListener(private val placementId: String) : BannerAdListener {
        override fun onLoadSuccessed(ids: MBridgeIds) {
            val creativeId = bannerView?.getCreativeIdWithUnitId()
            logger.debug("Banner ad loaded for Mintegral placement: $placementId, creativeId: $creativeId")
            // If destroy ran before success, bannerView is null and no load result is reported.
            bannerView?.let { view ->
                callback?.onAdLoaded(view)
            }
        }

        override fun onLoadFailed(ids: MBridgeIds, errorMsg: String?) {
            logger.error("Banner ad failed to load for Mintegral placement $placementId: $errorMsg")
            // toSdkError maps the message text to an error code; for example "load timeout"
            // becomes timeout, and a null message becomes unknownError.
            callback?.onAdError(MintegralHelper.toSdkError(errorMsg))
        }

        override fun onLogImpression(ids: MBridgeIds) {
            logger.debug("Banner ad impression for Mintegral placement: $placementId")
            // One SDK impression event is reported as both shown and impression, in that order.
            callback?.onAdShown()
            callback?.onAdImpression()
        }

        override fun onClick(ids: MBridgeIds) {
            logger.debug("Banner ad clicked for Mintegral placement: $placementId")
            callback?.onAdClicked()
        }

        override fun onCloseBanner(ids: MBridgeIds) {
            logger.debug("Banner ad close button clicked for Mintegral placement: $placementId")
            callback?.onAdHidden()
        }

        /**
         * This event and the two full-screen events are only logged, not forwarded to the
         * callback.
         */
        override fun onLeaveApp(ids: MBridgeIds) {
            logger.debug("Banner ad left application for Mintegral placement: $placementId")
        }

        override fun showFullScreen(ids: MBridgeIds) {
            logger.debug("Banner ad expanded to fullscreen for Mintegral placement: $placementId")
        }

        override fun closeFullScreen(ids: MBridgeIds) {
            logger.debug("Banner ad closed fullscreen for Mintegral placement: $placementId")
        }
    }

}
