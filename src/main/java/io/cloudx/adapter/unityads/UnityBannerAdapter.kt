/*
 * Loads one Unity Ads banner and relays its load, impression, click and failure events to the
 * listener. A load first checks that Unity is initialized and that a placement ID exists. It then
 * maps the size and starts BannerAd.load with the bid markup, and the loaded view is posted to the
 * main thread. destroy sets a flag and drops the banner and the listener, so a load that finishes
 * later is ignored. load clears the flag again.
 */
package io.cloudx.adapter.unityads

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.unity3d.ads.BannerAd
import com.unity3d.ads.BannerConfiguration
import com.unity3d.ads.BannerShowListener
import com.unity3d.ads.BannerSize
import com.unity3d.ads.LoadListener
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.Logger
import io.cloudx.sdk.adapter.AdListener2
import io.cloudx.sdk.adapter.AdLoader
import io.cloudx.sdk.adapter.AdSize2
import io.cloudx.sdk.adapter.AdapterPayload
import io.cloudx.sdk.AdErrors
import java.util.concurrent.atomic.AtomicBoolean

internal class UnityBannerAdapter(
    private val extras: Bundle,
    private val adMarkup: String,
    private val adFormat: AdSize2,
    private var adListener: AdListener2?,
    private val logger: Logger,
    private val sdkVersion: String,
) : AdLoader {

    /**
     * The loaded view is handed to the listener through this handler, so onAdLoaded runs on the
     * main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * This flag is written by load and destroy and read inside Unity's callback and the posted
     * task.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * Holds the banner from the latest load. Expiry or destroy clears it, and it is compared by
     * identity before the view is delivered.
     */
    private var bannerAd: BannerAd? = null

    override fun load(payload: AdapterPayload) {
        // Undoes an earlier destroy so that this load can deliver its banner.
        destroyed.set(false)
        if (!UnityAds.isInitialized) {
            logger.warn("Unity Ads SDK not initialized")
            adListener?.onAdError(
                AdErrors.createWithDescription(ErrorCode.notInitialized(),"Unity Ads SDK not initialized", null)
            )
            return
        }

        val placementId = extras.getPlacementId()
        if (placementId.isNullOrEmpty()) {
            logger.warn("Unity Ads placement ID is null or empty")
            adListener?.onAdError(
                AdErrors.createWithDescription(ErrorCode.Companion.adapterInvalidConfiguration,
                    "Unity Ads placement ID is null or empty", null
                )
            )
            return
        }

        logger.info("Loading banner ad for Unity Ads placement: $placementId")
        // The named sizes become 320x50 and 300x250. Any other size passes its own width and
        // height, so 728x90 stays 728x90.
        val bannerSize = when (adFormat) {
            AdSize2.Companion.banner -> BannerSize(320, 50)
            AdSize2.Companion.mrec -> BannerSize(300, 250)
            else -> BannerSize(adFormat.w, adFormat.h)
        }

        val showListener = object : BannerShowListener {
            // A single Unity impression event becomes both onAdShown and onAdImpression.
            override fun onImpression(ad: BannerAd) {
                logger.info("Banner ad shown for Unity Ads placement: $placementId")
                adListener?.onAdShown()
                adListener?.onAdImpression()
            }

            override fun onClicked(ad: BannerAd) {
                logger.info("Banner ad clicked for Unity Ads placement: $placementId")
                adListener?.onAdClicked()
            }

            override fun onFailedToShow(ad: BannerAd, error: UnityAdsError) {
                logger.warn(
                    "Banner ad failed to show for Unity Ads placement $placementId: ${error.message}"
                )
                adListener?.onAdError(error.toCloudXError())
            }
        }

        val config = BannerConfiguration.Builder(placementId, bannerSize, showListener)
            .withAdMarkup(adMarkup)
            .withMediationInfo(createMediationInfo())
            .build()

        BannerAd.load(
            config,
            object : LoadListener<BannerAd> {
                override fun onAdLoaded(bannerAd: BannerAd?, error: UnityAdsError?) {
                    if (bannerAd != null && error == null) {
                        logger.info(
                            "Banner ad loaded for Unity Ads placement: $placementId"
                        )
                        // The banner is dropped here so that no view reaches a listener that
                        // destroy has released.
                        if (destroyed.get()) {
                            logger.info(
                                "Ignoring loaded banner after adapter destroy for Unity Ads placement: $placementId"
                            )
                            return
                        }
                        this@UnityBannerAdapter.bannerAd = bannerAd
                        // Expiry only clears the reference. A delivery that is still pending then
                        // sees a different banner and skips onAdLoaded.
                        bannerAd.setOnAdExpired { expiredAd ->
                            logger.info("Banner ad expired for Unity Ads placement: $placementId")
                            this@UnityBannerAdapter.bannerAd = null
                        }
                        mainHandler.post {
                            // This is checked again on the main thread because destroy or expiry
                            // can happen between posting and running.
                            if (!destroyed.get() && this@UnityBannerAdapter.bannerAd === bannerAd) {
                                adListener?.onAdLoaded(bannerAd.view)
                            }
                        }
                        return
                    }

                    logger.warn(
                        "Banner ad failed to load for Unity Ads placement $placementId: ${error?.message}"
                    )
                    // A null banner without a Unity error becomes an unknown-code error.
                    adListener?.onAdError(
                        error?.toCloudXError()
                            ?: AdErrors.createWithDescription(ErrorCode.unknown(),
                                "[Unity Ads] Unknown load error", null
                            )
                    )
                }
            },
        )
    }

    /**
     * Only sets the flag and drops the references. The placement ID is read again just for the log
     * line.
     */
    override fun destroy() {
        val placementId = extras.getPlacementId()
        logger.info("Destroying banner ad for Unity Ads placement: $placementId")
        destroyed.set(true)
        bannerAd = null
        adListener = null
    }

    private fun createMediationInfo(): MediationInfo =
        MediationInfo("cloudx", sdkVersion, "3.2.0")
}
