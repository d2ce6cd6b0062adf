/*
 * Runs one banner slot inside a container. attach reads the placement ids from the factory in
 * order and tries them one at a time, moving to the next placement whenever one fails. When every
 * placement in a cycle fails, failedAttempts rises, the container is hidden and a retry is posted
 * on the main handler 20 seconds later. After three such cycles no retry is posted, and tryLoad
 * drops requests until five minutes have passed since the last request. A successful load shows
 * the banner and resets the counter. Each load also posts a refresh on the worker handler, which
 * restarts from the first placement. pause, stop and detach each clear active, with increasing
 * amounts of cleanup.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import com.garlano.coreprovider.ads.banners.factory.BannerAdFactory
import com.garlano.coreprovider.ads.domain.AdLoadError
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.garlano.coreprovider.consent.ConsentManager
import timber.log.Timber
import java.util.concurrent.TimeUnit

@Suppress("ProtectedInFinal")
internal class BannerController(
    private val key: String,
    private val bannerFactory: BannerAdFactory,
    private val refreshPolicy: BannerRefreshConfig,
    private val consentManager: ConsentManager,
    protected val listener: AdRevenueListener
) : BannerListener {

    protected var placements: MutableList<String> = ArrayList()
    protected var currentBanner: BannerAd? = null
    private var failedAttempts = 0
    private var lastRequestTime: Long = 0

    protected var container: ViewGroup? = null
    private var activity: Activity? = null
    private var index = 0
    private var active = false

    /**
     * Uses the looper of the thread that constructs the controller; the !! throws if that thread
     * has no looper.
     */
    private val workerHandler = Handler(Looper.myLooper()!!)
    protected val mainHandler: Handler = Handler(Looper.getMainLooper())

    override fun onAdLoaded() {
        failedAttempts = 0
        // Because showCurrentBanner sends a null view to onAdFailed, index is reset to the first
        // placement only when a view exists.
        showCurrentBanner()
        currentBanner?.getBanner()?.also {
            index = 0
        }
    }

    override fun onAdFailed(error: AdLoadError, shouldRetry: Boolean) {
        val desc = placements.getOrElse(index) { "INVALID" }
        Timber.e("Error when showing $desc banner.")

        // With three placements, a failure at index 2 wraps to 0, which ends the cycle; a failure
        // at index 0 or 1 moves on to the next placement.
        index = (index + 1) % placements.size
        if (index != 0) {
            tryLoad()
        } else {
            failedAttempts++
            cancelCallbacks()
            container?.visibility = View.GONE
            scheduleRetry()
        }
    }

    protected fun cancelCallbacks() {
        mainHandler.removeCallbacksAndMessages(null)
        workerHandler.removeCallbacksAndMessages(null)
    }

    private fun destroyCurrentBanner() {
        currentBanner?.destroy()
        currentBanner = null
    }

    protected fun tryLoad() {
        // Pending retries and refreshes are cleared first so none of them can start a second load
        // on top of this one.
        cancelCallbacks()

        if (activity != null && container != null && active) {
            // Debounce de 5 minutos tras 3 intentos fallidos
            if (failedAttempts >= MAX_ATTEMPTS) {
                val elapsedMs = System.currentTimeMillis() - lastRequestTime
                val elapsedMin = TimeUnit.MILLISECONDS.toMinutes(elapsedMs)
                if (elapsedMin < 5) {
                    Timber.d("Ignoring banner request (exceeded max attempts = $MAX_ATTEMPTS)")
                    return
                } else {
                    // Han pasado más de 5 minutos, resetea y sigue
                    failedAttempts = 0
                }
            }

            destroyCurrentBanner()
            loadCurrentPlacement()
            // The refresh is scheduled whatever the load's outcome; the end of a failed cycle
            // cancels it.
            scheduleRefresh()
        }
    }

    @Synchronized
    protected fun loadCurrentPlacement() {
        val ctx = activity
        val box = container

        if (ctx == null || placements.isEmpty() || box == null || !active) {
            cancelCallbacks()
            index = 0
            return
        }

        destroyCurrentBanner()

        val bannerAd = try {
            // An IllegalArgumentException from the factory counts as a failure of this placement
            // and advances the index.
            bannerFactory.create(placements[index], refreshPolicy)
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Banner load exception 2")
            onAdFailed(AdLoadError.EXCEPTION_BEFORE_REQUEST, false)
            return
        }
        currentBanner = bannerAd

        try {
            // Set before the load starts; this is the time the five-minute debounce in tryLoad is
            // measured from.
            lastRequestTime = System.currentTimeMillis()

            bannerAd.load(
                ctx,
                consentManager.consentFlag(),
                this,
                listener
            )
        } catch (e: Exception) {
            try {
                Timber.e(e, "Banner load exception")
                onAdFailed(AdLoadError.EXCEPTION_BEFORE_REQUEST, false)
            } catch (e: IllegalArgumentException) {
                Timber.e(e, "Banner load exception 2")
                onAdFailed(AdLoadError.EXCEPTION_BEFORE_REQUEST, false)
            }
        }
    }

    @Synchronized
    fun pause() {
        // Only clears the flag: callbacks still pending will run, but tryLoad and
        // loadCurrentPlacement do nothing while the controller is inactive.
        active = false
    }

    @Synchronized
    fun detach() {
        // Aseguramos reset del contador
        active = false
        // Full reset: after this, only a new attach can load again.
        cancelCallbacks()
        destroyCurrentBanner()
        index = 0
        failedAttempts = 0
        container?.removeAllViews()
        container?.visibility = View.GONE
        container = null
        activity = null
    }


    @Synchronized
    fun attach(activity: Activity, container: ViewGroup) {
        this.activity = activity
        this.container = container

        active = true

        // The placement ids are read again from the factory on every attach.
        reloadPlacements()
        tryLoad()
    }

    @Synchronized
    fun stop() {
        // Unlike detach, this keeps the activity, the container and its current views, and
        // failedAttempts.
        active = false
        cancelCallbacks()
        index = 0
        destroyCurrentBanner()
    }

    private fun reloadPlacements() {
        index = 0
        placements.clear()
        placements.addAll(bannerFactory.placementIds())
    }

    private fun scheduleRetry() {
        // Once the limit is reached nothing is scheduled; loading resumes only from an outside
        // tryLoad, such as attach, after the debounce window.
        if (failedAttempts >= MAX_ATTEMPTS) {
            // No programamos más intentos: esperamos al debounce
            return
        }
        mainHandler.removeCallbacksAndMessages(null)
        // 20 × 1 000 = 20 000 ms.
        mainHandler.postDelayed({
            reloadPlacements()
            tryLoad()
        }, RETRY_INTERVAL_SECONDS * ONE_SECOND)
    }

    private fun scheduleRefresh() {
        workerHandler.removeCallbacksAndMessages(null)
        workerHandler.postDelayed(object : Runnable {
            override fun run() {
                Timber.i("BannerWrapper reset!")
                reloadPlacements()
                tryLoad()
                // tryLoad schedules the next cycle, which asks the policy for a fresh delay.
            }
        }, refreshPolicy.nextDelay())
    }

    private fun showCurrentBanner() {
        val ctx = activity
        val box = container
        if (ctx == null || placements.isEmpty() || box == null || !active) {
            cancelCallbacks()
            index = 0
            return
        }
        val current = currentBanner ?: return
        val banner = current.getBanner() ?: run {
            onAdFailed(AdLoadError.NULL_VIEW, false)
            return
        }

        Timber.d("showing ${current.getPlacementId()} banner")
        (banner.parent as? ViewGroup)?.removeView(banner)
        Handler(Looper.getMainLooper()).post {
            // The container is read again inside the post, so a detach that runs first leaves
            // nothing to add to.
            container?.also {
                it.removeAllViews()
                it.addView(
                    banner,
                    LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
                    )
                )
                it.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        private const val RETRY_INTERVAL_SECONDS = 20L
        private const val ONE_SECOND = 1_000L
        private const val MAX_ATTEMPTS = 3

    }
}
