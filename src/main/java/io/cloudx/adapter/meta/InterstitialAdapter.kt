/*
 * Bridges a Meta interstitial to the SDK's fullscreen contract. Load must come first: it reads the
 * placement from extras, creates the ad, stores it and starts Meta's load with the bid. isReady
 * and show then ask Meta's own loaded flag rather than relying on the stored reference alone.
 * createListener translates each Meta callback into one AdEventListener2 call, and destroy
 * releases the Meta ad.
 */
package io.cloudx.adapter.meta

import android.content.Context
import android.os.Bundle
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.Logger
import io.cloudx.sdk.adapter.ActivityProvider
import io.cloudx.sdk.adapter.AdEventListener2
import io.cloudx.sdk.adapter.AdLoaderInstance
import io.cloudx.sdk.adapter.AdapterPayload

/**
 * Loads one Meta interstitial from the bid (adm) for the placement in extras and shows it over
 * the activity it is given. Meta's events go to the listener held when the load started.
 */
internal class InterstitialAdapter(
    private val context: Context,
    private val extras: Bundle,
    private val adm: String,
    private var listener: AdEventListener2?,
    private val logger: Logger,
) : AdLoaderInstance {

    /**
     * Set as soon as a load starts, before Meta reports anything. Being non-null therefore does
     * not mean loaded.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun load(payload: AdapterPayload) {
        val placementId = MetaUtils.getPlacementId(extras)
        // Without a placement no ad is created, so isReady stays false.
        if (placementId.isNullOrEmpty()) {
            logger.warn("Meta placement ID is null or empty")
            listener?.onAdError(
                AdErrors.createWithDescription(ErrorCode.Companion.adapterBadRequest, "Meta placement ID is null or empty", null)
            )
            return
        }

        logger.info("Loading interstitial ad for Meta placement: $placementId")
        val ad = InterstitialAd(context, placementId)
        interstitialAd = ad
        ad.loadAd(
            ad.buildLoadAdConfig()
                .withAdListener(createListener(placementId, listener))
                .withBid(adm)
                .build()
        )
    }

    /**
     * False before load, while Meta is still loading, after a failed load and after destroy.
     */
    override fun isReady(): Boolean = interstitialAd?.isAdLoaded == true

    override fun show(activityProvider: ActivityProvider) {
        val ad = interstitialAd
        // Covers a show before load, during loading and after destroy; each case reports
        // adapterAdNotReady.
        if (ad == null || !ad.isAdLoaded) {
            logger.warn("Meta interstitial is not loaded")
            listener?.onAdError(
                AdErrors.createWithDescription(ErrorCode.Companion.adapterAdNotReady, "Meta interstitial is not loaded", null)
            )
            return
        }
        ad.show(activityProvider.activity)
    }

    override fun destroy() {
        // The placement is read from extras again, since it is not stored.
        logger.info("Destroying interstitial ad for Meta placement: ${MetaUtils.getPlacementId(extras)}")
        interstitialAd?.destroy()
        interstitialAd = null
        // Only errors that load and show report from here see this; the listener already captured
        // by createListener is untouched.
        listener = null
    }

    private fun createListener(placementId: String, adListener: AdEventListener2?) = object : InterstitialAdListener {
        override fun onError(ad: Ad?, e: AdError?) {
            // The code and message are logged before mapError turns Meta's error, which may be
            // null, into the SDK's error.
            logger.warn("Interstitial ad error for Meta placement $placementId: ${e?.errorMessage} (${e?.errorCode})")
            adListener?.onAdError(MetaUtils.mapError(e))
        }

        override fun onAdLoaded(ad: Ad) {
            logger.info("Interstitial ad loaded for Meta placement: $placementId")
            adListener?.onAdLoaded()
        }

        // Display maps to onAdShown, while Meta's impression logging separately maps to
        // onAdImpression below.
        override fun onInterstitialDisplayed(ad: Ad) {
            adListener?.onAdShown()
        }

        override fun onLoggingImpression(ad: Ad) {
            adListener?.onAdImpression()
        }

        override fun onAdClicked(ad: Ad) {
            adListener?.onAdClicked()
        }

        override fun onInterstitialDismissed(ad: Ad) {
            logger.info("Interstitial ad dismissed for Meta placement: $placementId")
            adListener?.onAdDismissed()
        }
    }
}
