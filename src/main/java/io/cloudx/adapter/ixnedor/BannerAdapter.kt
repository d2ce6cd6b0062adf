/*
 * Loads one banner or MREC creative from the network SDK and reports its lifecycle to the
 * mediation listener. load() validates the placement and initialisation state, then runs
 * requestBanner on the main thread, posting it when called elsewhere. The request callback builds
 * the view, wires its events through createListener and schedules a size clamp; destroy() cancels
 * a queued load and detaches the listener.
 */
package io.cloudx.adapter.ixnedor

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.ixnedor.sdk.ads.banner.BannerFormat
import com.ixnedor.sdk.ads.banner.BannerListener
import com.ixnedor.sdk.ads.banner.BannerRequest
import com.ixnedor.sdk.adsbase.model.AdPreferences
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.Logger
import io.cloudx.sdk.adapter.AdListener2
import io.cloudx.sdk.adapter.AdLoader
import io.cloudx.sdk.adapter.AdSize2
import io.cloudx.sdk.adapter.AdapterPayload
import kotlin.math.abs

/**
 * listener is a var so destroy() can null it; every callback uses a safe call, so events after
 * destroy() are dropped silently.
 */
class BannerAdapter(
    private val context: Context,
    private val adm: String,
    private val extras: Bundle,
    private val adSizeType: AdSize2,
    private var listener: AdListener2?,
    private val logger: Logger
) : AdLoader {

    private val handler = Handler(Looper.getMainLooper())
    private var bannerView: View? = null
    /**
     * Kept so destroy() can remove a load still waiting in the handler queue; the runnable clears
     * it itself once it starts.
     */
    private var pendingLoad: Runnable? = null
    /**
     * Set by destroy() and checked inside the posted runnable, as a second guard beside
     * removeCallbacks.
     */
    private var destroyed = false

    override fun load(payload: AdapterPayload) {
        val placementId = IxnedorUtils.getPlacementId(extras)
        if (placementId.isNullOrEmpty()) {
            logger.error("Ixnedor placement ID is null or empty")
            listener?.onAdError(
                AdErrors.create(ErrorCode.Companion.adapterInvalidConfiguration, "Ixnedor placement ID is null or empty", null)
            )
            return
        }

        // Initializer's flag becomes true as soon as initialize() starts and stays true unless no
        // app ID was found.
        if (!Initializer.isInitialized()) {
            logger.error("Ixnedor SDK not initialized")
            listener?.onAdError(
                AdErrors.create(ErrorCode.notInitialized(), "Ixnedor SDK not initialized", null)
            )
            return
        }

        logger.debug("Loading banner ad for Ixnedor placement: $placementId")

        // Banner requests are made on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestBanner(placementId)
        } else {
            pendingLoad = Runnable {
                pendingLoad = null
                if (!destroyed) requestBanner(placementId)
            }
            handler.post(pendingLoad!!)
        }
    }

    override fun destroy() {
        val placementId = IxnedorUtils.getPlacementId(extras)
        logger.debug("Destroying banner ad for Ixnedor placement: $placementId")
        // Together the flag and the removal stop a queued load, and nulling listener silences view
        // events that still fire afterwards.
        destroyed = true
        pendingLoad?.let { handler.removeCallbacks(it) }
        pendingLoad = null
        bannerView = null
        listener = null
    }

    /**
     * Any size other than mrec, including unexpected ones, falls back to the standard banner
     * format and size.
     */
    private fun isLargeFormat(): Boolean = adSizeType == AdSize2.Companion.mrec

    // Banner slot: Standard 320×50; MREC slot: 300×250.
    fun getSlotWidth(): Int  = if (isLargeFormat()) 300 else 320
    fun getSlotHeight(): Int = if (isLargeFormat()) 250 else 50

    private fun requestBanner(placementId: String) {
        val format = if (isLargeFormat()) BannerFormat.MREC else BannerFormat.BANNER
        val adPreferences = AdPreferences().apply {
            setPlacementId(placementId)
        }

        val request = BannerRequest(context)
            .setAdFormat(format)
            .setAdSize(getSlotWidth(), getSlotHeight())
            .setAdPreferences(adPreferences)

        val callback = BannerRequest.Callback { bannerCreator, errorMessage ->
            if (bannerCreator != null) {
                // Click, impression and failure events from the view go to the current listener,
                // which destroy() clears.
                val view = bannerCreator.create(context, createListener(placementId))
                // Scheduled before onAdLoaded so the host can add the view to its layout before
                // the deferred check reads its size.
                applySizeWhenLaidOut(view, placementId)
                bannerView = view
                logger.debug("Banner ad loaded for Ixnedor placement: $placementId")
                listener?.onAdLoaded(view)
            } else {
                logger.error("Banner ad failed to load for Ixnedor placement $placementId: $errorMessage")
                listener?.onAdError(IxnedorUtils.mapErrorMessage(errorMessage))
            }
        }

        // A non-empty adm is handed to the SDK as markup to render; an empty one makes a plain
        // request for the placement.
        if (adm.isNotEmpty()) {
            request.load(callback, adm)
        } else {
            request.load(callback)
        }
    }

    private fun applySizeWhenLaidOut(view: View, placementId: String) {
        // Example: at density 2.75 an MREC slot targets (300*2.75).toInt()=825 by
        // (250*2.75).toInt()=687 pixels.
        val density = view.context.resources.displayMetrics.density
        val targetWidthPx  = (getSlotWidth()  * density).toInt()
        val targetHeightPx = (getSlotHeight() * density).toInt()
        view.post { clampToSlot(view, density, targetWidthPx, targetHeightPx, placementId) }
    }

    private fun createListener(placementId: String): BannerListener {
        return object : BannerListener {
            override fun onClick(view: View) {
                logger.debug("Banner ad clicked for Ixnedor placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onFailedToReceiveAd(view: View) {
                logger.error("Banner ad failed to receive for Ixnedor placement: $placementId")
                listener?.onAdError(IxnedorUtils.getBannerError(view))
            }

            override fun onImpression(view: View) {
                logger.debug("Banner ad impression for Ixnedor placement: $placementId")
                listener?.onAdImpression()
                listener?.onAdShown()
            }

            override fun onReceiveAd(view: View) {
                logger.debug("Banner ad received for Ixnedor placement: $placementId")
            }
        }
    }

    // Logs and corrects a rendered creative size that does not match the requested slot.
    private fun clampToSlot(
        view: View,
        density: Float,
        targetWidthPx: Int,
        targetHeightPx: Int,
        placementId: String
    ) {
        // These are laid-out pixel sizes; if either is still zero the check returns and is not
        // scheduled again.
        val creativeWidth = view.width
        val creativeHeight = view.height
        // Skip until the view has a measured size
        if (creativeWidth <= 0 || creativeHeight <= 0) return

        // About 1 dp of tolerance for pixel rounding
        val tolerancePx = (density + 0.5f).toInt()
        // Example: density 2.0 gives tolerance (2.0+0.5).toInt()=2 px, so a 642×100 creative in a
        // 640×100 slot is left alone but 643 px is clamped.
        val widthDelta  = abs(creativeWidth  - targetWidthPx)
        val heightDelta = abs(creativeHeight - targetHeightPx)
        if (widthDelta <= tolerancePx && heightDelta <= tolerancePx) return

        logger.warn(
            "Creative size ${creativeWidth}x${creativeHeight}px does not match slot " +
                "${targetWidthPx}x${targetHeightPx}px for placement $placementId. " +
                "Clamping to slot size."
        )
        // Clamp to slot size
        view.layoutParams?.let { lp ->
            lp.width  = targetWidthPx
            lp.height = targetHeightPx
            // Reassigning layoutParams triggers a new layout pass; with no params yet, the warning
            // is logged but nothing is resized.
            view.layoutParams = lp
        }
    }
}
