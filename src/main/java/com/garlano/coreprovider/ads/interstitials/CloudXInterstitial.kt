package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.garlano.coreprovider.ads.banners.toDomain
import com.garlano.coreprovider.ads.domain.AdConfig
import com.garlano.coreprovider.ads.domain.AdFormat2
import com.garlano.coreprovider.ads.domain.AdLoadError
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import io.cloudx.sdk.b
import io.cloudx.sdk.e
import io.cloudx.sdk.i
import io.cloudx.sdk.q
import io.cloudx.sdk.r
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

/**
 * Holds at most one ad, the one from the latest load. listener decides whether per-network load
 * times are traced.
 */
internal class CloudXInterstitial(
    private val config: AdConfig,
    private val listener: InterstitialConfig,
) : InterstitialAdapter {

    private var cloudXAd: q? = null

    override fun load(
        activity: Activity,
        nonPersonalizedAds: Boolean?,
        callback: InterstitialCallback,
        revenueListener: AdRevenueListener,
        adName: String,
    ) {
        // An empty unit id fails at once, with retry false and nothing posted to the main thread.
        if (config.adUnitId.isEmpty()) {
            callback.onResult(AdLoadError.EMPTY_AD_UNIT, false)
            return
        }

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            try {
                // Holds the load trace until the first load result clears it.
                val loadTrace = AtomicReference<Trace?>(startTrace(adName))

                // Taken just before the ad is created, so the tracked time covers only creation
                // and loading.
                val startTime = SystemClock.elapsedRealtime()
                // Both listeners are attached before load() is called, so events from this load
                // reach them.
                val ad = io.cloudx.sdk.a.b(activity, config.adUnitId).apply {
                    g(
                        createLoadCallback(callback, loadTrace, startTime)
                    )
                    setRevenueListener(CloudXRevenueListener(revenueListener, this@CloudXInterstitial))
                }
                // Stored before load() so destroy can reach an ad that is still loading.
                cloudXAd = ad
                ad.load()
            } catch (e: RuntimeException) {
                Timber.q(e, "Unexpected error while loading CloudX interstitial")
                callback.onResult(AdLoadError.EXCEPTION_BEFORE_REQUEST, false)
            }
        }
    }

    override fun show(activity: Activity): Boolean {
        val ad = cloudXAd ?: return false
        // The ad is shown only when a() returns true. Otherwise nothing is shown and false is
        // returned.
        if (ad.a()) {
            ad.show(activity)
            return true
        } else {
            return false
        }
    }

    override fun destroy() {
        cloudXAd?.destroy()
        cloudXAd = null
    }

    /**
     *
     * @param fullAdName Ad name appended to the trace name when not empty
     * @return A [Trace] that is stopped once the ad has loaded, or null if it could not be started.
     */
    private fun startTrace(fullAdName: String): Trace? {
        // With name "main" and adName "home", this gives "INTERSTITIAL_SUCCESS_main_home". There
        // is no AppHarbr suffix here.
        val tracingName = StringBuilder()
            .append("INTERSTITIAL_SUCCESS_$name")
            .apply {
                if (fullAdName.isNotEmpty()) {
                    append("_").append(fullAdName)
                }
            }.toString()

        return runCatching {
            FirebasePerformance.startTrace(tracingName)
        }.getOrNull()
    }

    private fun createLoadCallback(
        callback: InterstitialCallback,
        loadTrace: AtomicReference<Trace?>,
        startTime: Long,
    ): r {
        return object : r {

            override fun h(adInfo: b) {
                Timber.a("onAdLoaded(), CloudX interstitial ready (name=$name) from ${adInfo.networkName}")

                // getAndSet(null) lets only the first call stop the trace and track load time.
                // After g has cleared the reference, nothing is stopped or tracked.
                loadTrace.getAndSet(null)?.let { trace ->
                    runCatching { trace.stop() }
                    if (listener.isEnabled()) {
                        // A start at 10000 and a finish at 10850 give 850 ms.
                        val loadTimeMillis = SystemClock.elapsedRealtime() - startTime
                        trackLoad(adInfo.networkName, loadTimeMillis)
                    }
                }

                callback.onShown()
            }

            override fun d(adInfo: b) {
                callback.onLoaded()
            }

            override fun a(adInfo: b) {
            }

            override fun b(adInfo: b) {
                callback.onDismiss()
            }

            override fun f(adInfo: b, adError: i) {
                Timber.p("Failed to show CloudX interstitial ($name): code=${adError.code} message=${adError.message}")
            }

            override fun g(reason: String, adError: i) {
                // Clearing the reference keeps a later h call from stopping the trace or tracking
                // a time. The trace itself is left running.
                loadTrace.set(null)

                Timber.a("onAdLoadFailed interstitial ($name): code=${adError.code} message=${adError.message}")
                // This failure is always reported with retry true.
                callback.onResult(AdLoadError.CLOUDX_FAILED, true)
            }
        }
    }

    class CloudXRevenueListener(
        private val revenueListener: AdRevenueListener,
        private val outerClass: CloudXInterstitial,
    ) : e {
        override fun a(adInfo: b) {
            revenueListener.onAdRevenue(
                format = AdFormat2.INTERSTITIAL,
                adValue = adInfo.toDomain()
            )
            // Revenue is multiplied by 1000000 and truncated, so 0.5 becomes 500000.
            AdQualityManager.instance.reportRevenue(
                adUnit = outerClass.config.adUnitId,
                adType = ISAdQualityAdType.INTERSTITIAL,
                revenue = (adInfo.revenue * 1000000).toLong(),
                mediationNetwork = ISAdQualityMediationNetwork.OTHER
            )
        }
    }

    /**
     * Opens a trace named "CLOUDX_" plus the network name. Failures to start it are swallowed.
     */
    private fun trackLoad(name: String, loadTimeMillis: Long) {
        runCatching {
            val trace = FirebasePerformance.startTrace(
                "CLOUDX_" + name
            )
            // Stops the trace after the measured load time so its duration matches it.
            GlobalScope.launch(Dispatchers.Main) {
                // GlobalScope is not tied to this adapter, so the trace still stops after destroy.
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
