package io.cloudx.adapter.inmobi

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.Logger
import io.cloudx.sdk.adapter.AdListener2
import io.cloudx.sdk.adapter.AdLoader
import io.cloudx.sdk.adapter.AdSize2
import io.cloudx.sdk.adapter.AdapterPayload

/**
 * InMobi SDK adapter for loading and managing banner ads.
 *
 * Handles SDK initialization checks, ad loading, event callbacks, and cleanup.
 * Supports standard banner, MREC and custom sizes.
 *
 * @property context Application or activity context for ad operations.
 * @property extras Bundle containing InMobi account and placement data.
 * @property adm Ad markup or payload for the InMobi SDK.
 * @property adSize Desired banner ad size.
 * @property callback Listener for ad lifecycle events (loaded, clicked, shown, error, impression).
 * @property logger Logger for tracking ad lifecycle events.
 * @property sdkVersion CloudX SDK version string.
 */
internal class BannerAdapter(

    private val context: Context,
    private val extras: Bundle,
    private val adm: String,
    private val adSize: AdSize2,
    private var callback: AdListener2?,
    private val logger: Logger,
    private val sdkVersion: String,

    ) : AdLoader {

    /**
     * Held so destroy can release it; it is null before the first load and after destroy.
     */
    private var banner: InMobiBanner? = null

    /**
     * Loads an InMobi banner ad.
     *
     * Checks SDK initialization, retrieves the placement ID, configures the banner,
     * and starts loading with [adm]. Notifies [callback] of errors or success via listeners.
     *
     * @param payload Load parameter; not used by this adapter.
     */
    override fun load(payload: AdapterPayload) {
        // All checks run before a banner exists, so a failed check reports exactly one error and
        // leaves banner unset.
        if (!InMobiSdk.isSDKInitialized()) {
            logger.error("InMobi SDK not initialized")
            callback?.onAdError(
                AdErrors.createWithDescription(
                    ErrorCode.notInitialized(),
                    "InMobi SDK not initialized", null
                )
            )
            return
        }

        val placementId = InMobiUtils.getPlacementId(extras)
        // Zero and negative IDs are rejected along with a missing one, so only positive IDs reach
        // InMobiBanner.
        if (null == placementId || 0 >= placementId) {
            logger.error("InMobi placement ID is null or invalid")
            callback?.onAdError(
                AdErrors.createWithDescription(
                    ErrorCode.Companion.adapterInvalidConfiguration,
                    "InMobi placement ID is null or invalid", null
                )
            )
            return
        }

        logger.info("Loading banner ad for InMobi placement: $placementId")

        // Create banner instance
        val banner = InMobiBanner(context, placementId)
        // Stored before load starts so that destroy can reach a banner whose load is still in
        // flight.
        this.banner = banner

        // Tracking extras, no animation, auto-refresh disabled
        banner.setExtras(InMobiUtils.buildTrackingParams(sdkVersion))
        banner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        // With auto-refresh off the banner does not fetch ads on its own; each ad comes from one
        // load call.
        banner.setEnableAutoRefresh(false)

        // Set listener
        banner.setListener(createBannerListener(placementId = placementId, callback = callback))

        // Determine size
        val (width, height) = when {
            // banner and mrec map to fixed dp sizes, and any other size uses its own w and h. At
            // density 2.75 a 320x50 banner becomes 880x137 px, because toInt truncates 137.5.
            adSize == AdSize2.Companion.banner -> Pair(320, 50)
            adSize == AdSize2.Companion.mrec -> Pair(300, 250)
            else -> Pair(adSize.w, adSize.h)
        }

        // Set layout params for proper sizing in view hierarchy
        banner.layoutParams = FrameLayout.LayoutParams(
            (width * context.resources.displayMetrics.density).toInt(),
            (height * context.resources.displayMetrics.density).toInt()
        )

        logger.info("Starting to load banner ad for InMobi placement: $placementId")

        // Load with ADM
        banner.load(adm.toByteArray())
    }

    /**
     * Destroys the ad instance and releases resources.
     */
    override fun destroy() {
        // Placement ID is read again from extras only for the log line.
        val placementId = InMobiUtils.getPlacementId(extras)
        logger.info("Destroying banner ad for InMobi placement: $placementId")
        // A second destroy finds banner null and only logs.
        banner?.destroy()
        banner = null
        callback = null
    }

    private fun createBannerListener(
        placementId: Long,
        callback: AdListener2?,
    ): BannerAdEventListener {
        // Resolves to the adapter's logger. Inside the listener object, `this` would mean the
        // listener itself.
        fun logger(): Logger = this.logger

        return object : BannerAdEventListener() {
            override fun onAdLoadSucceeded(banner: InMobiBanner, info: AdMetaInfo) {
                logger().info("Banner ad loaded for InMobi placement: $placementId")
                // The InMobiBanner view itself is handed on as the loaded ad.
                callback?.onAdLoaded(banner)
            }

            override fun onAdLoadFailed(
                banner: InMobiBanner,
                status: InMobiAdRequestStatus
            ) {
                // Status message and code are logged here before the status is mapped to the
                // adapter error.
                logger().error(
                    "Banner ad failed to load for InMobi placement $placementId " +
                            "with error: ${status.message} (${status.statusCode})"
                )
                callback?.onAdError(InMobiUtils.toAdapterError(status))
            }

            override fun onAdDisplayed(banner: InMobiBanner?) {
                logger().info("Banner ad displayed for InMobi placement: $placementId")
            }

            override fun onAdDismissed(banner: InMobiBanner?) {
                logger().info("Banner ad dismissed for InMobi placement: $placementId")
            }

            override fun onAdClicked(banner: InMobiBanner, params: Map<Any, Any>?) {
                logger().info("Banner ad clicked for InMobi placement: $placementId")
                callback?.onAdClicked()
            }

            override fun onAdImpression(banner: InMobiBanner) {
                logger().info("Banner ad impression logged for InMobi placement: $placementId")
                // An impression reports both onAdShown and onAdImpression, in that order.
                // onAdDisplayed sends nothing to the callback.
                callback?.onAdShown()
                callback?.onAdImpression()
            }

            override fun onRewardsUnlocked(
                banner: InMobiBanner?,
                rewards: Map<Any, Any>?
            ) {
                // Rewards usually belong to Rewarded Video, not Banner, but we log it just in case.
                logger().warn("Unexpected reward on banner ad (not supported): $rewards")
            }

            override fun onUserLeftApplication(banner: InMobiBanner) {
                logger().info("User left application for InMobi placement: $placementId")
            }

            /**
             * Fetch events are only logged; only load success or failure, clicks and impressions
             * reach the callback.
             */
            override fun onAdFetchSuccessful(banner: InMobiBanner, info: AdMetaInfo) {
                logger().info("Banner ad fetched for InMobi placement: $placementId")
            }

            override fun onAdFetchFailed(banner: InMobiBanner, status: InMobiAdRequestStatus) {
                logger().error("Banner ad fetch failed for InMobi placement $placementId: ${status.message}")
            }
        }
    }
}
