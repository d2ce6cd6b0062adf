/*
 * Keeps one banner placement loaded and refreshed on a repeating cycle, forwarding the current
 * banner's lifecycle events to the app's listeners. The refresh loop is a single coroutine that
 * loads, reports timing and then waits on a BannerRefreshTimer before loading again; each load's
 * success or failure is passed to that timer. A successful load replaces the previous banner and
 * starts one observer job that turns the banner's state changes into listener callbacks. A banner
 * error tears that banner down and restarts the loop from a fresh load. All jobs share one scope,
 * so destroy stops everything at once.
 */
package io.cloudx.sdk.internal.ads.banner

import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdListener
import io.cloudx.sdk.AdListener2
import io.cloudx.sdk.Destroyable
import io.cloudx.sdk.RevenueListener
import io.cloudx.sdk.internal.AdInfoMapper
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.telemetry.TelemetryErrorMapper
import io.cloudx.sdk.internal.telemetry.TelemetryEvent
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.Result
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * timerScope is handed straight to the refresh timer; the refresh interval is converted once to
 * milliseconds.
 */
internal class BannerManager(
    private val placementId: String,
    private val adLoader: AdLoader,
    timerScope: StateFlow<Boolean>,
    private val refreshIntervalSeconds: Int,
    private val metricsTracker: MetricsTracker,
    private val eventReporter: MetricsTracker2,
) : Destroyable {

    /**
     * Read at each callback rather than captured, so replacing a listener takes effect on the next
     * event; destroy sets both to null.
     */
    var listener: AdListener? = null
    var revenueListener: RevenueListener? = null

    /**
     * At most one banner is held; it is set only in observeBanner and cleared by
     * releaseCurrentBanner.
     */
    private var currentBanner: BannerAd2? = null

    private var refreshJob: Job? = null
    /**
     * Parent of the five event collectors for currentBanner, so cancelling it silences all of them
     * together.
     */
    private var loadJob: Job? = null

    private val logger = Logger.buildMessage("BannerManager", placementId)

    private val scope: CoroutineScope = CoroutineScopes.createScope("BannerManager")

    /**
     * For example, 30 seconds becomes 30000 ms.
     */
    private val refreshIntervalMs = TimeUnit.SECONDS.toMillis(refreshIntervalSeconds.toLong())

    private val refreshDelay = BannerRefreshTimer(timerScope)

    /**
     * Zero means no load is being timed.
     */
    private val loadStartTime = AtomicLong(0L)

    init {
        // Constructing the manager starts the first load at once.
        startRefreshLoop()
    }


    override fun destroy() {
        // Cancelled first so the refresh loop and collectors cannot start a new load or fire
        // callbacks while the rest is torn down.
        scope.cancel()

        // Clean up references
        listener = null
        revenueListener = null
        adLoader.sendSnapshotTelemetry()

        // Release current banner, cancel observation jobs and destroy
        releaseCurrentBanner()

        refreshDelay.destroy()
    }

    private fun releaseCurrentBanner() {
        loadJob?.cancel()
        loadJob = null

        currentBanner?.let {
            logger.debug("Destroying current banner")
            it.destroy()
        }
        currentBanner = null
    }

    private suspend fun loadBanner() {
        logger.debug("Loading banner")

        val auctionId = adLoader.auctionSnapshot.context?.auctionId
        // Only sets the start if none is pending, so a load that never reported keeps its earlier
        // start time.
        loadStartTime.compareAndSet(0L, System.currentTimeMillis())

        try {
            when (val loadResult = adLoader.loadAd(loadStartTime.get())) {
                is Result.Success -> {
                    val banner = loadResult.value as BannerAd2
                    refreshDelay.setLastLoadFailed(false)

                    // The auction id was read before the load, so telemetry goes to the auction
                    // that was current when loading began.
                    if (auctionId != null) adLoader.reportTelemetry(auctionId)

                    // Destroys the old banner and cancels its collectors before the new one is
                    // stored, so callbacks never mix two banners.
                    releaseCurrentBanner() // auto destroy current banner

                    reportLoadDuration()

                    listener?.onAdLoaded(AdInfoMapper.copyAdInfo(banner))

                    observeBanner(banner)
                }

                is Result.Failure -> {
                    val error = loadResult.error
                    refreshDelay.setLastLoadFailed(true)

                    reportLoadDuration(error)

                    listener?.onAdLoadFailed(placementId, error)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so cancelling the refresh job is not reported as a load failure.
            throw e
        } catch (e: Exception) {
            // Any other exception follows the same path as a Failure result, wrapped as an
            // internal error.
            logger.error("Unexpected error during banner load", e)
            refreshDelay.setLastLoadFailed(true)
            val internalError = AdErrors.createInternal(e)
            reportLoadDuration(internalError)
            listener?.onAdLoadFailed(placementId, internalError)
        }
    }

    private fun observeBanner(banner: BannerAd2) {
        logger.debug("Observing new banner")
        currentBanner = banner

        loadJob?.cancel()

        loadJob = scope.launch {

            // 1. Listen for Impressions (Revenue)
            launch {
                banner.event
                    .filter { it == BannerState.Shown }
                    .collect {
                        logger.info("Banner impression")
                        val info = AdInfoMapper.copyAdInfo(banner)
                        revenueListener?.onRevenuePaid(info)
                    }
            }

            // 2. Listen for Clicks
            launch {
                banner.event
                    .filter { it == BannerState.Loading }
                    .collect {
                        logger.info("Banner clicked by user")
                        listener?.onAdClicked(AdInfoMapper.copyAdInfo(banner))
                    }
            }

            // 3. Listen for Expand
            launch {
                banner.event
                    .filter { it == BannerState.Expanded }
                    .collect {
                        logger.info("Banner expanded")
                        (listener as? AdListener2)?.onAdExpanded(AdInfoMapper.copyAdInfo(banner))
                    }
            }

            // 4. Listen for Collapse
            launch {
                banner.event
                    .filter { it == BannerState.Hidden }
                    .collect {
                        logger.info("Banner collapsed")
                        (listener as? AdListener2)?.onAdCollapsed(AdInfoMapper.copyAdInfo(banner))
                    }
            }

            // 5. Listen for Errors
            launch {
                // Suspends until the first non-null value; if the flow ends without one, error is
                // null, no failure callback fires, but the banner is still released and the loop
                // restarted.
                val error = banner.events
                    .firstOrNull { it != null } as AdError?

                logger.warn("Banner error detected: $error - restarting refresh cycle")
                error?.let { listener?.onAdLoadFailed(placementId, it) }

                // on banner error engage the refresh loop immediately
                adLoader.sendSnapshotTelemetry()

                // This cancels loadJob, which runs this very coroutine, but startRefreshLoop does
                // not suspend, so it still launches the new loop.
                releaseCurrentBanner()
                // Restart refresh loop
                startRefreshLoop()
            }
        }
    }

    private fun startRefreshLoop() {
        // Ensures only one refresh loop runs at a time.
        refreshJob?.cancel()

        refreshJob = scope.launch {
            ensureActive()

            var startTime = TimeSource.Monotonic.markNow()
            loadBanner()

            while (true) {
                // Measures only the load, since startTime is reset right before each loadBanner; a
                // 420 ms load reports 420.
                val elapsed = startTime.elapsedNow()

                metricsTracker.trackMethodCall(
                    MetricsType.Method.BannerRefresh,
                    MetricsData()
                        .durationMs(elapsed.inWholeMilliseconds)
                )
                eventReporter.track(TelemetryEvent.BannerRefresh(duration = elapsed.inWholeMilliseconds))

                logger.debug("Banner refresh scheduled in ${refreshIntervalSeconds}s")

                // Wait length and any adjustment after a failed load are left to the timer.
                refreshDelay.awaitTimeout(refreshIntervalMs)

                // Ensure we are still active before triggering load
                ensureActive()

                startTime = TimeSource.Monotonic.markNow()
                loadBanner()
            }
        }
    }

    private fun reportLoadDuration(error: AdError? = null) {
        // Reset to zero so the same start is reported once; a start at 1000 reported at 1350
        // yields a duration of 350.
        val startedAt = loadStartTime.getAndSet(0)
        if (startedAt > 0) {
            val snapshot = adLoader.auctionSnapshot
            eventReporter.track(
                TelemetryEvent.MethodLoad(
                    duration = System.currentTimeMillis() - startedAt,
                    auction = snapshot.context,
                    auctionTelemetryPayload = snapshot.telemetryPayload,
                    error = error?.let { TelemetryErrorMapper.toTelemetryError(it) }
                )
            )
        }
    }

}
