/*
 * Loads and shows a CloudX SDK interstitial for one AdConfig. load creates a new ad on the main
 * thread and attaches a FullscreenListener that reports load results, display and dismissal to the
 * InterstitialCallback. It also attaches a revenue listener feeding AdRevenueListener and
 * AdQualityManager, then destroys any previous ad and starts loading. A Firebase Performance trace
 * is held in an AtomicReference shared by the success and failure callbacks, so only the first
 * result acts on it. On success, when listener.isEnabled() is true, a second trace named after the
 * serving network records the load time.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.garlano.coreprovider.ads.banners.toDomain
import com.garlano.coreprovider.ads.domain.AdConfig
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdLoadError
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdInfo
import io.cloudx.sdk.CloudXSdk
import io.cloudx.sdk.FullscreenListener
import io.cloudx.sdk.InterstitialAd
import io.cloudx.sdk.RevenueListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

/**
 * cloudXAd is the only per-instance state; each load replaces it, so show always uses the newest
 * ad.
 */
internal class CloudXInterstitial(
    private val config: AdConfig,
    private val listener: InterstitialConfig,
) : InterstitialAdapter {

    private var cloudXAd: InterstitialAd? = null

    override fun load(
        activity: Activity,
        nonPersonalizedAds: Boolean?,
        callback: InterstitialCallback,
        revenueListener: AdRevenueListener,
        adName: String,
    ) {
        // An empty ad unit fails at once with retry false, before any ad or trace is created.
        if (config.adUnitId.isEmpty()) {
            callback.onResult(AdLoadError.EMPTY_AD_UNIT, false)
            return
        }

        // Everything after the empty check runs in a main-thread post, so load returns at once and
        // results arrive later through callback.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            try {
                // Holds the load trace until the first load result clears it.
                val loadTrace = AtomicReference<Trace?>(startTrace(adName))

                // The start time is taken before the ad is created, so the measured load time
                // includes both creation and loading.
                val startTime = SystemClock.elapsedRealtime()
                // Both listeners are attached before load() is called on the new ad.
                val ad = CloudXSdk.createInterstitial(activity, config.adUnitId).apply {
                    setListener(
                        createLoadCallback(callback, loadTrace, startTime)
                    )
                    // The outer instance is passed so the revenue listener can read
                    // config.adUnitId.
                    setRevenueListener(CloudXRevenueListener(revenueListener, this@CloudXInterstitial))
                }
                // The previous ad is destroyed only after the new one is created, so if creation
                // throws, the old ad stays stored.
                cloudXAd?.destroy()
                cloudXAd = ad
                ad.load()
            } catch (e: RuntimeException) {
                // A RuntimeException while creating or starting the load is reported as
                // EXCEPTION_BEFORE_REQUEST with retry false.
                Timber.e(e, "Unexpected error while loading CloudX interstitial")
                callback.onResult(AdLoadError.EXCEPTION_BEFORE_REQUEST, false)
            }
        }
    }

    override fun show(activity: Activity): Boolean {
        val ad = cloudXAd ?: return false
        // The ad is shown only when isReady() returns true. Otherwise nothing is shown and false is
        // returned.
        if (ad.isReady()) {
            ad.show(activity)
            return true
        } else {
            return false
        }
    }

    override fun destroy() {
        cloudXAd?.destroy()
        // Setting cloudXAd to null after destroy makes show return false until the next load.
        cloudXAd = null
    }

    /**
     *
     * @param fullAdName Ad name appended to the trace name when not empty
     * @return A [Trace] that is stopped once the ad has loaded, or null if it could not be started.
     */
    private fun startTrace(fullAdName: String): Trace? {
        // For config name Main and adName Level the trace is INTERSTITIAL_SUCCESS_Main_Level, and
        // for an empty adName it is INTERSTITIAL_SUCCESS_Main.
        val tracingName = StringBuilder()
            .append("INTERSTITIAL_SUCCESS_$name")
            .apply {
                if (fullAdName.isNotEmpty()) {
                    append("_").append(fullAdName)
                }
            }.toString()

        // A failure to start yields null, so the AtomicReference starts empty and neither callback
        // stops a trace or tracks load time.
        return runCatching {
            FirebasePerformance.startTrace(tracingName)
        }.getOrNull()
    }

    private fun createLoadCallback(
        callback: InterstitialCallback,
        loadTrace: AtomicReference<Trace?>,
        startTime: Long,
    ): FullscreenListener {
        return object : FullscreenListener {

            override fun onAdLoaded(adInfo: AdInfo) {
                Timber.d("onAdLoaded(), CloudX interstitial ready (name=$name) from ${adInfo.networkName}")

                // getAndSet(null) lets only the first call stop the trace and track load time.
                // After onAdLoadFailed has cleared the reference, nothing is stopped or tracked.
                loadTrace.getAndSet(null)?.let { trace ->
                    runCatching { trace.stop() }
                    if (listener.isEnabled()) {
                        val loadTimeMillis = SystemClock.elapsedRealtime() - startTime
                        trackLoad(adInfo.networkName, loadTimeMillis)
                    }
                }

                // onShown is called on every load success, even when the trace reference was
                // already cleared.
                callback.onShown()
            }

            override fun onAdDisplayed(adInfo: AdInfo) {
                // onAdDisplayed reports onLoaded and onAdHidden reports onDismiss, while clicks
                // and expiry trigger nothing.
                callback.onLoaded()
            }

            override fun onAdClicked(adInfo: AdInfo) {
            }

            override fun onAdExpired(adInfo: AdInfo) {
            }

            override fun onAdHidden(adInfo: AdInfo) {
                callback.onDismiss()
            }

            override fun onAdDisplayFailed(adInfo: AdInfo, adError: AdError) {
                // Display failures are only logged, and callback receives no event for them.
                Timber.w("Failed to show CloudX interstitial ($name): code=${adError.code} message=${adError.message}")
            }

            override fun onAdLoadFailed(reason: String, adError: AdError) {
                // Clearing the reference keeps a later onAdLoaded call from stopping the trace or tracking
                // a time. The trace itself is left running.
                loadTrace.set(null)

                Timber.d("onAdLoadFailed interstitial ($name): code=${adError.code} message=${adError.message}")
                // Every CloudX load failure reports retry true, whatever the error.
                callback.onResult(AdLoadError.CLOUDX_FAILED, true)
            }
        }
    }

    /**
     * The revenue is converted to micros for AdQualityManager, so 0.0025 becomes 2500, and toLong
     * drops any fraction of a micro.
     */
    class CloudXRevenueListener(
        private val revenueListener: AdRevenueListener,
        private val outerClass: CloudXInterstitial,
    ) : RevenueListener {
        override fun onRevenuePaid(adInfo: AdInfo) {
            revenueListener.onAdRevenue(
                format = AdFormat.INTERSTITIAL,
                adValue = adInfo.toDomain()
            )
            AdQualityManager.instance.reportRevenue(
                outerClass.config.adUnitId,
                ISAdQualityAdType.INTERSTITIAL,
                (adInfo.revenue * 1000000).toLong(),
                ISAdQualityMediationNetwork.OTHER
            )
        }
    }

    /**
     * Here the name parameter is the network name and shadows the name property.
     */
    private fun trackLoad(name: String, loadTimeMillis: Long) {
        // runCatching swallows a failure to start the trace, and the inner one a failure to stop
        // it. For a load of 850 ms, the trace stops about 850 ms after it starts, and destroy does
        // not cancel this stop.
        runCatching {
            val trace = FirebasePerformance.startTrace(
                "CLOUDX_" + name
            )
            // Stops the trace after the measured load time so its duration matches it.
            GlobalScope.launch(Dispatchers.Main) {
                delay(loadTimeMillis)
                runCatching { trace.stop() }
            }
        }
    }

    override fun toString(): String {
        return "CloudX($name)"
    }

    private val name: String
        get() = config.name
}
