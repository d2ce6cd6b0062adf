/*
 * Wraps one AdMob AdView as a BannerAd. load builds the view, sizes it from the ad unit's format
 * or an adaptive size, attaches load and paid-event listeners, assembles extras for several
 * mediation adapters and posts the request to the main looper. getBanner hands out the stored
 * view, and destroy unregisters it from AppHarbr and destroys it on the main thread. Each paid
 * event is reported both to the caller's AdRevenueListener and to AdQualityManager. A Firebase
 * trace started in load is stopped only when the ad loads, not when it fails.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import com.ad4game.admobadapter.AdmobCustomEventManager
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdLoadError
import com.garlano.coreprovider.ads.domain.AdUnit
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.garlano.coreprovider.ads.networks.applovin.AppLovinHelper
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.listeners.AHListener
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.shouldRetryRequest
import com.google.android.gms.ads.toDomain
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import com.reklamup.ads.admob.AdmobCustomEventBanner
import net.premiumads.sdk.admob.PremiumBannerAd
import timber.log.Timber

internal class AdMobBannerAd(
    /** AdUnit entry for this ad */
    private val adUnit: AdUnit,
    /** `true` if the banner view is registered with AppHarbr */
    private val appHarbrEnabled: Boolean,
    /** `true` if the banner should be shown with collapsible format */
    private val collapsible: Boolean
) : BannerAd {

    /**
     * False when the ad unit has no format; it only decides whether revenue is reported as
     * BANNER_MREC or BANNER.
     */
    private val mrec: Boolean = adUnit.format?.isMrec ?: false

    private var adView: AdView? = null

    private val appHarbrListener = AHListener {
        Timber.d("AppHarbr - onAdBlocked for: ${it?.unitId}, reasons: ${it?.blockReasons?.size}")
    }

    override fun getPlacementId(): String = adUnit.placementId

    override fun load(
        activity: Activity,
        consent: Boolean?,
        listener: BannerListener,
        revenueListener: AdRevenueListener
    ) {
        val trace = createTrace()
        val adView = AdView(activity)
        adView.adListener = createAdListener(listener, trace)
        adView.adUnitId = adUnit.adUnitId
        // With no format on the ad unit the size falls back to BannerSizes.adaptive(activity).
        adView.setAdSize(
            adUnit.format?.let { BannerSizes.fromFormat(it) } ?: BannerSizes.adaptive(activity))
        adView.onPaidEventListener = OnPaidEventListener {
            reportRevenue(revenueListener, it)
        }
        // The posted request reads the view back through this field, so it must be assigned before
        // the post below.
        this.adView = adView
        val adRequestBuilder = AdRequest.Builder()
        // Collects the extras for AdMobAdapter itself; the two possible keys are "npa" from
        // consent and "collapsible", hence the capacity of 2.
        val requestExtras = Bundle(2)
        // Only consent == true adds the extras; false and null add nothing. The same bundle goes
        // to three custom-event adapters and is also copied into requestExtras.
        if (consent == true) {
            bundleOf("npa" to "1").also { extras ->
                requestExtras.putAll(extras)
                adRequestBuilder.addNetworkExtrasBundle(AdmobCustomEventBanner::class.java, extras)
                adRequestBuilder.addNetworkExtrasBundle(PremiumBannerAd::class.java, extras)
                adRequestBuilder.addNetworkExtrasBundle(AdmobCustomEventManager::class.java, extras)
            }
        }
        // The Amazon request bundle is added only for a non-null, non-empty slot id.
        adUnit.amazonSlotId?.takeIf { it.isNotEmpty() }?.let {
            adRequestBuilder.addNetworkExtrasBundle(
                APSAdMobCustomEvent::class.java,
                DTBAdUtil.createAdMobBannerRequestBundle(it)
            )
        }
        AppLovinHelper.addMuteExtras(adRequestBuilder)
        // Registration happens before the request is posted; destroy removes it under the same
        // flag.
        if (appHarbrEnabled) {
            AppHarbr.addBannerView(AdSdk.ADMOB, adView, appHarbrListener)
        }
        if (collapsible) {
            requestExtras.putString("collapsible", "top")
        }
        adRequestBuilder.addNetworkExtrasBundle(
            AdMobAdapter::class.java,
            requestExtras
        )
        val self = this
        // The request always runs on the main thread whatever thread called load; the !! relies on
        // adView not having been cleared when the post runs.
        Handler(
            Looper.getMainLooper()
        ).post {
            self.adView!!.loadAd(adRequestBuilder.build())
        }
    }

    override fun destroy() {
        // AppHarbr removal happens at once, while the view is destroyed later on the main thread,
        // after any loadAd already posted by load.
        if (appHarbrEnabled) {
            adView?.let { AppHarbr.removeBannerView(it) }
        }
        val self = this
        Handler(Looper.getMainLooper()).post {
            self.adView?.destroy()
            self.adView = null
        }
    }

    override fun getBanner(): View? {
        return adView
    }

    /**
     * For placement "home" with AppHarbr on, the trace is "BANNER_SUCCESS_home_APPHARBR". Any
     * Firebase failure becomes null, so the banner still loads without a trace.
     */
    private fun createTrace(): Trace? = runCatching {
        FirebasePerformance.startTrace(
            StringBuilder("BANNER_SUCCESS_${getPlacementId()}")
                .append(if (appHarbrEnabled) "_APPHARBR" else "")
                .toString()
        )
    }.getOrNull()

    private fun createAdListener(
        listener: BannerListener, trace: Trace?
    ): com.google.android.gms.ads.AdListener = object : com.google.android.gms.ads.AdListener() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Timber.d("onAdFailedToLoad banner: $adError")
            // The failure leaves the trace running and passes on the retry hint that
            // shouldRetryRequest derives from the AdMob error.
            listener.onAdFailed(AdLoadError.ADMOB_FAILED, adError.shouldRetryRequest())
        }

        override fun onAdLoaded() {
            runCatching { trace?.stop() }
            listener.onAdLoaded()
        }
    }

    private fun reportRevenue(listener: AdRevenueListener, adValue: AdValue) {
        val adFormat = if (mrec) AdFormat.BANNER_MREC else AdFormat.BANNER
        listener.onAdRevenue(adFormat, adValue.toDomain())
        // valueMicros is passed through unchanged, already in micros.
        AdQualityManager.instance.reportRevenue(
            adUnit.adUnitId,
            ISAdQualityAdType.BANNER,
            adValue.valueMicros,
            ISAdQualityMediationNetwork.ADMOB
        )
    }
}
