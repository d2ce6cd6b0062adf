/*
 * Loads and shows an AdMob interstitial for one AdConfig, with the load optionally routed through
 * the AppHarbr SDK when trackingEnabled is true. load builds an AdRequest with network extras,
 * then on the main thread starts a Firebase Performance trace and calls InterstitialAd.load with
 * either the AppHarbr callback or the plain load callback. The load callback rejects ads that
 * AppHarbr reports as blocked. Otherwise it stops the trace, attaches the revenue and full-screen
 * listeners, and stores the ad in loadedAd. show only has an effect after a successful load, and
 * destroy clears loadedAd and unregisters appHarbrAd from AppHarbr.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import com.ad4game.admobadapter.AdmobCustomEventManager
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.garlano.coreprovider.ads.domain.AdConfig
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdLoadError
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.garlano.coreprovider.ads.networks.applovin.AppLovinHelper
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.listeners.AdIncidentInfo
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.shouldRetryRequest
import com.google.android.gms.ads.toDomain
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import com.reklamup.ads.admob.AdmobCustomEventInterstitial
import net.premiumads.sdk.admob.PremiumInterstitialAd
import timber.log.Timber

/**
 * State lives across calls in loadedAd and appHarbrAd, so a later successful load overwrites the
 * ad that an earlier one stored.
 */
internal class AdMobInterstitial(
    private val config: AdConfig,
    private val trackingEnabled: Boolean,
) : InterstitialAdapter {

    private var loadedAd: InterstitialAd? = null
    /**
     * The same AHAdMobInterstitialAd is registered on every tracked load. It is also the key used
     * to query the block result in onAdLoaded and to unregister in destroy.
     */
    private val appHarbrAd = AHAdMobInterstitialAd()
    /**
     * This listener only logs incidents; a blocked ad is acted on in onAdLoaded through
     * getInterstitialResult.
     */
    private val blockListener = AHListener { incidentInfo: AdIncidentInfo? ->
        Timber.d("AppHarbr - onAdBlocked for: ${incidentInfo?.unitId}, reasons: ${incidentInfo?.blockReasons?.size}")
    }

    override fun load(
        activity: Activity,
        nonPersonalizedAds: Boolean?,
        callback: InterstitialCallback,
        revenueListener: AdRevenueListener,
        adName: String,
    ) {
        // An empty ad unit fails at once with retry false, before any request or trace is created.
        if (config.adUnitId.isEmpty()) {
            callback.onResult(AdLoadError.EMPTY_AD_UNIT, false)
            return
        }

        val adRequestBuilder = AdRequest.Builder()
        // Null and false both leave the request personalized. Only true adds the npa bundle, and
        // the same bundle is attached for each of the four adapter classes.
        if (nonPersonalizedAds == true) {
            val extras = bundleOf("npa" to "1")
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            adRequestBuilder.addNetworkExtrasBundle(AdmobCustomEventInterstitial::class.java, extras)
            adRequestBuilder.addNetworkExtrasBundle(PremiumInterstitialAd::class.java, extras)
            adRequestBuilder.addNetworkExtrasBundle(AdmobCustomEventManager::class.java, extras)
        }
        // The APS bundle is added only when the provider exists and returns a non-empty value; a
        // null provider, a null result or an empty string skips it.
        config.fillNewLocalizationProvider?.invoke()?.takeIf { it.isNotEmpty() }?.let { apsLoc ->
            val adMobParamsForApsLoad = DTBAdUtil.createAdMobInterstitialRequestBundle(apsLoc)
            adRequestBuilder.addNetworkExtrasBundle(APSAdMobCustomEvent::class.java, adMobParamsForApsLoad)
        }

        AppLovinHelper.addMuteExtras(adRequestBuilder)

        // The request is built on the caller's thread, but the trace, the AppHarbr registration
        // and the load run in a main-thread post. So load returns before any result, and every
        // outcome reaches callback later.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            try {
                val loadCallback = createLoadCallback(callback, revenueListener, startTrace(adName))
                // With tracking on, the callback returned by AppHarbr.addInterstitial is passed to
                // InterstitialAd.load; if that returns null, the plain loadCallback is used
                // instead.
                val appHarbrCallback = if (trackingEnabled) {
                    AppHarbr.addInterstitial(AdSdk.ADMOB, appHarbrAd, loadCallback, blockListener)
                } else {
                    null
                }
                InterstitialAd.load(
                    activity,
                    config.adUnitId,
                    adRequestBuilder.build(),
                    appHarbrCallback ?: loadCallback
                )
            } catch (e: RuntimeException) {
                // A RuntimeException here is reported as EXCEPTION_BEFORE_REQUEST with retry
                // false, while request failures arrive through onAdFailedToLoad.
                Timber.e(e, "Unexpected error while loading AdMob interstitial")
                callback.onResult(AdLoadError.EXCEPTION_BEFORE_REQUEST, false)
            }
        }
    }

    override fun show(activity: Activity): Boolean {
        // apply returns the ad itself, so this is true whenever an ad is stored and false when
        // loadedAd is null, for example before any successful load or after destroy.
        return loadedAd?.apply { show(activity) } != null
    }

    override fun destroy() {
        // After this, show returns false until another load succeeds.
        loadedAd = null
        AppHarbr.removeInterstitial(appHarbrAd)
    }

    /**
     *
     * @param fullAdName Ad name appended to the trace name when not empty
     * @return A [Trace] that is stopped once the ad has loaded, or null if it could not be started.
     */
    private fun startTrace(fullAdName: String): Trace? {
        // For config name Main, adName Level and tracking on, the trace is
        // INTERSTITIAL_SUCCESS_Main_Level_APPHARBR; with an empty adName it becomes
        // INTERSTITIAL_SUCCESS_Main_APPHARBR.
        val tracingName = StringBuilder()
            .append("INTERSTITIAL_SUCCESS_$name")
            .apply {
                if (fullAdName.isNotEmpty()) {
                    append("_").append(fullAdName)
                }
                if (trackingEnabled) {
                    append("_APPHARBR")
                }
            }.toString()

        // Any failure to start the trace yields null, and the callback then skips stopping it.
        return runCatching {
            FirebasePerformance.startTrace(tracingName)
        }.getOrNull()
    }

    private fun createLoadCallback(
        callback: InterstitialCallback,
        revenueListener: AdRevenueListener,
        loadTrace: Trace?,
    ): InterstitialAdLoadCallback {

        return object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Timber.d("onAdFailedToLoad interstitial ($name): code=${loadAdError.code} message=${loadAdError.message}")
                // Failures report ADMOB_FAILED with the retry flag from
                // loadAdError.shouldRetryRequest(), and the trace is left running.
                callback.onResult(AdLoadError.ADMOB_FAILED, loadAdError.shouldRetryRequest())
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                if (trackingEnabled) {
                    val result = AppHarbr.getInterstitialResult(appHarbrAd)
                    Timber.d(
                        "onAdLoaded() for $name," +
                                " AppHarbr STATE => ${result.adStateResult}" +
                                "   blockReasons=${result.blockReasons}"
                    )
                    // A BLOCKED ad returns early with retry true, before the trace is stopped or
                    // loadedAd is set, so show keeps acting on whatever ad was stored before.
                    if (result.adStateResult == AdStateResult.BLOCKED) {
                        callback.onResult(AdLoadError.BLOCKED_BY_APPHARBR, true)
                        return
                    }
                }
                Timber.d("onAdLoaded(), interstitial ready (name=$name)")
                loadTrace?.let { trace -> runCatching { trace.stop() } }

                // Each paid event goes both to revenueListener and to AdQualityManager, which
                // receives valueMicros unchanged.
                ad.onPaidEventListener = object : OnPaidEventListener {
                    override fun onPaidEvent(adValue: AdValue) {
                        revenueListener.onAdRevenue(
                            format = AdFormat.INTERSTITIAL,
                            adValue = adValue.toDomain()
                        )
                        AdQualityManager.instance.reportRevenue(
                            config.adUnitId,
                            ISAdQualityAdType.INTERSTITIAL,
                            adValue.valueMicros,
                            ISAdQualityMediationNetwork.ADMOB
                        )
                    }
                }

                // loadedAd is assigned before callback.onShown(), so show called from inside that
                // callback finds the new ad.
                loadedAd = ad
                callback.onShown()
                ad.fullScreenContentCallback = AdMobFullScreenListener(callback)
            }
        }
    }

    /**
     * Maps full-screen events to callback: an impression calls onLoaded and a dismissal calls
     * onDismiss. Show failures are only logged, so callback gets no event for them.
     */
    private class AdMobFullScreenListener(private val callback: InterstitialCallback) : FullScreenContentCallback() {
        override fun onAdImpression() {
            callback.onLoaded()
        }

        override fun onAdDismissedFullScreenContent() {
            callback.onDismiss()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Timber.w("Failed to show interstitial. Error=$adError")
        }
    }

    override fun toString(): String {
        return "AdMob($name)"
    }

    private val name: String
        get() = config.name
}
