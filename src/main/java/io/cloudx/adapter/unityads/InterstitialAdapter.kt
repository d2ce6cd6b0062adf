/*
 * Bridges a Unity Ads interstitial to the SDK's fullscreen contract. Load checks that Unity is
 * initialized and a placement exists, then loads with the markup and mediation info. The ad is
 * stored only when Unity reports success. Show takes the stored ad and relays Unity's show events.
 * Every callback call reads the callback field when the event arrives.
 */
package io.cloudx.adapter.unityads

import android.os.Bundle
import com.unity3d.ads.InterstitialAd
import com.unity3d.ads.InterstitialConfiguration
import com.unity3d.ads.InterstitialShowListener
import com.unity3d.ads.LoadListener
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.Logger
import io.cloudx.sdk.adapter.ActivityProvider
import io.cloudx.sdk.adapter.AdEventListener2
import io.cloudx.sdk.adapter.AdLoaderInstance
import io.cloudx.sdk.adapter.AdapterPayload

/**
 * Loads one Unity Ads interstitial from the bid markup and shows it once; destroy drops the
 * callback so later SDK events go nowhere.
 */
internal class InterstitialAdapter(
    private val extras: Bundle,
    private val adMarkup: String,
    private var callback: AdEventListener2?,
    private val logger: Logger,
    private val sdkVersion: String,
) : AdLoaderInstance {

    /**
     * Non-null only between a successful load and the next show or destroy; isReady reads it
     * directly.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun load(payload: AdapterPayload) {
        // Checked before the placement, so an uninitialized SDK reports notInitialized even when
        // the placement is also missing.
        if (!UnityAds.isInitialized) {
            logger.warn("Unity Ads SDK not initialized")
            callback?.onAdError(AdErrors.createWithDescription(ErrorCode.notInitialized(), "Unity Ads SDK not initialized", null))
            return
        }

        val placementId = extras.getPlacementId()
        // A missing placement reports adapterInvalidConfiguration; the Meta adapter uses
        // adapterBadRequest for the same case.
        if (placementId.isNullOrEmpty()) {
            logger.warn("Unity Ads placement ID is null or empty")
            callback?.onAdError(
                AdErrors.createWithDescription(ErrorCode.Companion.adapterInvalidConfiguration, "Unity Ads placement ID is null or empty", null)
            )
            return
        }

        logger.info("Loading interstitial ad for Unity Ads placement: $placementId")
        // The config carries the bid markup plus mediation info naming "cloudx" with sdkVersion;
        // the last MediationInfo argument is a fixed string passed as given.
        val config = InterstitialConfiguration.Builder(placementId)
            .withAdMarkup(adMarkup)
            .withMediationInfo(MediationInfo("cloudx", sdkVersion, "3.2.0"))
            .build()
        InterstitialAd.load(config, object : LoadListener<InterstitialAd> {
            override fun onAdLoaded(ad: InterstitialAd?, error: UnityAdsError?) {
                // Success needs both a non-null ad and no error. A null ad without an error falls
                // to the generic unknown error below.
                if (ad != null && error == null) {
                    logger.info("Interstitial ad loaded for Unity Ads placement: $placementId")
                    // Stored before onAdLoaded, so isReady is already true when the callback runs.
                    interstitialAd = ad
                    callback?.onAdLoaded()
                } else {
                    // Logs "null" as the message when Unity gives no error object.
                    logger.warn("Interstitial ad failed to load for Unity Ads placement $placementId: ${error?.message}")
                    callback?.onAdError(
                        error?.toCloudXError()
                            ?: AdErrors.createWithDescription(ErrorCode.unknown(), "[Unity Ads] Unknown load error", null)
                    )
                }
            }
        })
    }

    override fun isReady(): Boolean = interstitialAd != null

    override fun show(activityProvider: ActivityProvider) {
        // An interstitial shows once, so it is taken before showing.
        val ad = interstitialAd
        // Because the ad is cleared before showing, any later show needs a fresh load, even if
        // this one fails.
        interstitialAd = null
        if (ad == null) {
            logger.warn("Unity Ads interstitial is not loaded")
            callback?.onAdError(
                AdErrors.createWithDescription(ErrorCode.Companion.adapterAdNotReady, "Unity Ads interstitial is not loaded", null)
            )
            return
        }
        ad.show(activityProvider.activity, object : InterstitialShowListener {
            // As for banners, the impression is Unity's only show signal.
            override fun onImpression(ad: InterstitialAd) {
                // Both are sent together, shown first, when Unity reports the impression.
                callback?.onAdShown()
                callback?.onAdImpression()
            }

            override fun onClosed(ad: InterstitialAd) {
                callback?.onAdDismissed()
            }

            // The ad was already taken, so isReady stays false after this failure until another
            // load.
            override fun onFailedToShow(ad: InterstitialAd, error: UnityAdsError) {
                logger.warn("Interstitial ad failed to show: ${error.message}")
                callback?.onAdError(error.toCloudXError())
            }
        })
    }

    override fun destroy() {
        logger.info("Destroying interstitial ad for Unity Ads placement: ${extras.getPlacementId()}")
        // Only references are dropped; no Unity call releases the loaded ad.
        interstitialAd = null
        callback = null
    }
}
