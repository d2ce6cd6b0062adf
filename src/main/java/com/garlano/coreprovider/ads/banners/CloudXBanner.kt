/*
 * Wraps a CloudX BannerView as a BannerAd. load creates an MREC or a standard banner for the ad
 * unit, attaches a CloudXBannerListener and a revenue listener, and stores the view for getBanner.
 * The listener passes load results on to the BannerListener and takes the Firebase trace out of a
 * shared AtomicReference, so the trace is handled at most once. When the refresh config tracks
 * load time, a successful load also starts a second trace named after the serving network. That
 * trace is stopped after a delay equal to the measured load time.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdLoadError
import com.garlano.coreprovider.ads.domain.AdNetworkType
import com.garlano.coreprovider.ads.domain.AdRevenue
import com.garlano.coreprovider.ads.domain.AdUnit
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdInfo
import io.cloudx.sdk.AdListener
import io.cloudx.sdk.BannerView
import io.cloudx.sdk.CloudXSdk
import timber.log.Timber
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CloudXBanner(
    /** AdUnit entry for this ad */
    private val adUnit: AdUnit,
    /** Configuration object for monitoring successful banner loads */
    private val refreshConfig: BannerRefreshConfig
) : BannerAd {

    /**
     * False when the ad unit has no format; it picks createMrec over createBanner and the revenue
     * format.
     */
    private val mrec: Boolean = adUnit.format?.isMrec ?: false

    private var cloudXBanner: BannerView? = null

    override fun getPlacementId(): String = adUnit.placementId

    override fun load(
        activity: Activity,
        consent: Boolean?,
        listener: BannerListener,
        revenueListener: AdRevenueListener
    ) {
        // Whichever callback comes first takes the trace with getAndSet(null); later callbacks
        // find null and leave it alone.
        val reference = AtomicReference(createTrace())

        // Uses elapsedRealtime, which is monotonic, so the measured load time is not affected by
        // changes to the wall clock.
        val loadStartTime = SystemClock.elapsedRealtime()
        val banner = if (mrec) {
            CloudXSdk.createMrec(activity, adUnit.adUnitId)
        } else {
            CloudXSdk.createBanner(activity, adUnit.adUnitId)
        }

        Timber.d("CloudX loading new banner... ${adUnit.placementId}     isMrec=$mrec")

        banner.setListener(
            CloudXBannerListener(
                reference, this, loadStartTime, listener
            )
        )
        banner.setRevenueListener {
            val adFormat = if (mrec) AdFormat.BANNER_MREC else AdFormat.BANNER
            revenueListener.onAdRevenue(adFormat, it.toDomain())
            // CloudX revenue is in dollars and is scaled to micros, so 0.0025 becomes 2500.
            AdQualityManager.instance.reportRevenue(
                adUnit.adUnitId,
                ISAdQualityAdType.BANNER,
                (it.revenue * 1_000_000).toLong(),
                ISAdQualityMediationNetwork.OTHER
            )
        }

        cloudXBanner = banner

        Handler(Looper.getMainLooper()).post {
        }
    }

    override fun destroy() {
        val self = this
        // The view is destroyed on the main thread, and the field is cleared only when that post
        // runs.
        Handler(Looper.getMainLooper()).post {
            self.cloudXBanner?.destroy()
            self.cloudXBanner = null
        }
    }

    override fun getBanner(): View? {
        return cloudXBanner
    }

    private fun createTrace(): Trace? = runCatching {
        FirebasePerformance.startTrace(StringBuilder("BANNER_SUCCESS_${getPlacementId()}").toString())
    }.getOrNull()

    class CloudXBannerListener(
        private val reference: AtomicReference<Trace?>,
        private val banner: CloudXBanner,
        private val startTime: Long,
        private val listener: BannerListener
    ) : AdListener {
        override fun onAdClicked(adInfo: AdInfo) {
            // Intentionally left blank
        }

        override fun onAdLoadFailed(placement: String?, adError: AdError) {
            // On failure the trace is thrown away without being stopped, and a retry is always
            // requested.
            reference.getAndSet(null)
            Timber.d(
                "onAdLoadFailed banner (${banner.getPlacementId()}   " + "isMrec=${banner.mrec}): code=${adError.code} message=${adError.message}"
            )
            listener.onAdFailed(AdLoadError.CLOUDX_FAILED, true)
        }

        override fun onAdDisplayed(adInfo: AdInfo?) {
            // Intentionally left blank
        }

        override fun onAdExpired(adInfo: AdInfo?) {
            // Intentionally left blank
        }

        override fun onAdLoaded(adInfo: AdInfo) {
            reference.getAndSet(null)?.also { trace ->
                runCatching { trace.stop() }
                // The load-time trace is started only when this callback was the one that got the
                // trace.
                if (banner.refreshConfig.tracksLoadTime()) {
                    banner.stopTraceAfterDelay(adInfo.networkName, SystemClock.elapsedRealtime() - startTime)
                }
            }
            Timber.d("CloudX banner loaded from ${adInfo.networkName}    placement=${adInfo.placement}    networkPlacement=${adInfo.networkPlacement}")
            listener.onAdLoaded()
        }
    }

    /**
     * Example: a load that took 1200 ms on network X starts "CLOUDX_X" and stops it about 1200 ms
     * later in a GlobalScope coroutine, which is not tied to the banner's lifecycle. A failure to
     * start the trace is swallowed by runCatching.
     */
    private fun stopTraceAfterDelay(
        adSource: String, loadTime: Long
    ) = runCatching {
        FirebasePerformance.startTrace("CLOUDX_$adSource").also { trace ->
            GlobalScope.launch(Dispatchers.Default) {
                delay(loadTime)
                runCatching { trace.stop() }
            }
        }
    }
}

/** A CloudX paid event as the app's revenue: the revenue is in US dollars. */
internal fun AdInfo.toDomain(): AdRevenue = AdRevenue(
    (revenue * 1_000_000).toLong(),
    "USD",
    AdRevenue.ValuePrecision.UNKNOWN,
    AdNetworkType.CLOUDX,
    adUnitId
)
