/*
 * Loads one fullscreen ad through an AdLoader, keeps it, shows it, and passes its events to the
 * app's listeners while it records load and show timings as telemetry. load() launches a job on
 * the controller's own scope that stores the loaded ad and then calls onAdLoaded or
 * onAdLoadFailed. show() launches a show job that runs runShow and releases the ad when that job
 * ends. runShow collects the ad's event flow and its error flow side by side and suspends until a
 * hide, a display failure or an adapter exception completes a shared deferred. destroy() releases
 * the ad, clears both listeners and cancels the scope.
 */
package io.cloudx.sdk.internal.ads.fullscreen

import android.app.Activity
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.AdFormat
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.FullscreenListener
import io.cloudx.sdk.RevenueListener
import io.cloudx.sdk.internal.AdInfoMapper.copyAdInfo
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.UnloadedErrorCloudXAd
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.telemetry.TelemetryErrorMapper
import io.cloudx.sdk.internal.telemetry.TelemetryEvent
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsCollector
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.Result
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Controller implementation for loading and showing a fullscreen ad.
 * See [AdLoader] and [FullscreenAd] for more details.
 * @param eventMapper maps ad events to [AdEventType].
 */
internal class FullscreenAdController(
    tag: String,
    private val adUnitId: String,
    private val config: AdFormat,
    private val adDataSource: AdLoader,
    private val eventMapper: AdEventMapper,
) : io.cloudx.sdk.FullscreenAd {

    // ----- State Fields -----

    private val logger = Logger.buildMessage(tag, adUnitId)
    /**
     * Every listener callback and both the load and show jobs run on this scope, which destroy()
     * cancels.
     */
    private val scope: CoroutineScope = CoroutineScopes.createScope(tag)
    /**
     * Zero means no load is being timed. load() sets it only when it is zero, so repeated calls
     * keep the first start: a load at 1000 ms and another at 1200 ms before reporting still time
     * from 1000.
     */
    private val loadStartTime = AtomicLong(0L)
    private var loadJob: Job? = null
    /**
     * Holds the ad from the last successful load until releaseAd clears it.
     */
    private var loadedAd: FullscreenAd? = null
    private var showJob: Job? = null
    /**
     * Zero means no show telemetry is pending for the current show.
     */
    private var showStartTime: Long = 0L
    private var listener: FullscreenListener? = null
    private var revenueListener: RevenueListener? = null

    // ----- Public API -----

    override fun isReady(): Boolean = loadedAd?.isReady == true && !JobStates.isJobRunning(showJob)

    /**
     * Releases the ad first, so its snapshot telemetry is sent and it is destroyed before the
     * scope is cancelled.
     */
    override fun destroy() {
        releaseAd()
        setListener(null)
        setRevenueListener(null)
        scope.cancel()
    }

    override fun setListener(listener: FullscreenListener?) {
        this.listener = listener
    }

    override fun setRevenueListener(listener: RevenueListener?) {
        this.revenueListener = listener
    }

    // ----- Load -----

    override fun load() {
        loadStartTime.compareAndSet(0L, System.currentTimeMillis())

        if (JobStates.isJobRunning(loadJob)) {
            logger.warn("Ad already loading")
            return
        }

        // No load starts here, so the start time is cleared, and the failure is sent later on the
        // scope rather than inside this call.
        if (JobStates.isJobRunning(showJob)) {
            logger.warn("Cannot load while another ad is currently being displayed")
            loadStartTime.set(0L)
            scope.launch {
                listener?.onAdLoadFailed(adUnitId, AdErrors.create(ErrorCode.LOAD_WHILE_DISPLAYING))
            }
            return
        }

        // A ready ad is reported as loaded again without a new request, and this call's start time
        // goes to telemetry.
        loadedAd?.let { existingAd ->
            if (existingAd.isReady) {
                logger.warn("Ad already loaded")
                reportLoadTelemetry(error = null)
                scope.launch {
                    listener?.onAdLoaded(copyAdInfo(existingAd))
                }
                return
            }

            logger.debug("Discarding stale loaded ad before reloading")
            // An ad that is no longer ready is destroyed before a new request replaces it.
            releaseAd()
        }

        logger.debug("Starting ad load")
        loadJob = scope.launch {
            try {
                when (val result = adDataSource.loadAd(loadStartTime.get())) {
                    is Result.Success -> {
                        // A result of any other type throws ClassCastException here, and the
                        // Exception branch below reports it as an internal load failure.
                        val ad = result.value as FullscreenAd
                        logger.debug("Ad loaded successfully")
                        this@FullscreenAdController.loadedAd = ad
                        reportLoadTelemetry(error = null)
                        listener?.onAdLoaded(copyAdInfo(ad))
                    }

                    is Result.Failure -> {
                        val error = result.error
                        logger.error("Ad load failed: ${error.detail}", error.cause)
                        reportLoadTelemetry(error)
                        listener?.onAdLoadFailed(adUnitId, error)
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation, for example from destroy(), is rethrown so that it is not reported
                // to the listener as a load failure.
                throw e // don't swallow cancellation
            } catch (e: Exception) {
                logger.error("Unexpected error during ad load", e)
                val error = AdErrors.createInternal(e)
                reportLoadTelemetry(error)
                listener?.onAdLoadFailed(adUnitId, error)
            }
        }
    }

    /**
     * Snapshot telemetry is sent on every call, even when no ad is held. During one show this can
     * run several times: on Hide or a failure and again in the show job's finally block.
     */
    private fun releaseAd() {
        adDataSource.sendSnapshotTelemetry()

        loadedAd?.destroy()
        loadedAd = null
    }

    // ----- Show -----

    override fun show(activity: Activity) = io.cloudx.sdk.FullscreenAd.FullscreenAdDefaults.showDefault(this, activity)

    override fun show(activity: Activity, networkKey: String?, networkPlacement: String?) {
        // The ad is copied to a local, so a releaseAd during the show does not affect the instance
        // being shown.
        val ad = loadedAd
        if (ad == null) {
            logger.warn("Ad not loaded")
            scope.launch {
                listener?.onAdDisplayFailed(
                    UnloadedErrorCloudXAd(config, adUnitId, networkKey),
                    AdErrors.create(ErrorCode.AD_NOT_LOADED)
                )
            }
            return
        }

        if (JobStates.isJobRunning(showJob)) {
            logger.warn("Ad already displaying")
            scope.launch {
                listener?.onAdDisplayFailed(copyAdInfo(ad), AdErrors.create(ErrorCode.AD_ALREADY_DISPLAYING))
            }
            return
        }

        // Set before the job starts, so the telemetry duration covers the time from this call to
        // the Show event or the failure.
        showStartTime = System.currentTimeMillis()

        showJob = scope.launch {
            try {
                runShow(ad, activity, networkKey, networkPlacement)
            } finally {
                // The ad is released however the show ends, including when the job is cancelled.
                releaseAd()
            }
        }
    }

    private fun reportLoadTelemetry(error: AdError?) {
        // Reading and clearing happen in one atomic step, so each load start is reported at most
        // once. A start of 1000 ms reported at 1350 ms gives a duration of 350.
        val start = loadStartTime.getAndSet(0L)
        if (start > 0L) {
            val snapshot = adDataSource.auctionSnapshot
            TelemetryMetricsCollector.getInstance().enqueue(
                TelemetryEvent.MethodLoad(
                    duration = System.currentTimeMillis() - start,
                    auction = snapshot.context,
                    auctionTelemetryPayload = snapshot.telemetryPayload,
                    error = error?.let { TelemetryErrorMapper.toTelemetryError(it) }
                )
            )
        }
    }

    private fun reportShowTelemetry(error: AdError?) {
        val start = showStartTime
        // Clearing the start means only the first of a Show event or a display failure is recorded
        // for a show.
        if (start > 0L) {
            showStartTime = 0L
            val snapshot = adDataSource.auctionSnapshot
            TelemetryMetricsCollector.getInstance().enqueue(
                TelemetryEvent.MethodShow(
                    duration = System.currentTimeMillis() - start,
                    auction = snapshot.context,
                    auctionTelemetryPayload = snapshot.telemetryPayload,
                    error = error?.let { TelemetryErrorMapper.toTelemetryError(it) }
                )
            )
        }
    }

    /**
     * coroutineScope returns only after all its children finish, so the two collectors must be
     * cancelled once the show ends.
     */
    private suspend fun runShow(
        ad: FullscreenAd,
        activity: Activity,
        networkKey: String?,
        networkPlacement: String?
    ) {
        coroutineScope {
            val done = CompletableDeferred<Unit>()

            // 1) Forward ad events to app-facing callbacks
            val eventJob = launch {
                ad.event.collect { evt ->
                    val info = copyAdInfo(ad)
                    // eventMapper turns the raw adapter event into an AdEventType; a null result
                    // is ignored.
                    when (eventMapper.invoke(evt, info)) {
                        AdEventType.Show -> {
                            reportShowTelemetry(error = null)

                            listener?.onAdDisplayed(info)
                        }

                        AdEventType.Click -> {
                            listener?.onAdClicked(info)
                        }

                        AdEventType.Hide -> {
                            // The ad is released before onAdHidden, so it is no longer held when
                            // the listener runs.
                            releaseAd()

                            listener?.onAdHidden(info)

                            // Completing done lets runShow resume past its await.
                            done.complete(Unit)
                        }

                        AdEventType.Impression -> {
                            revenueListener?.onRevenuePaid(info)
                        }

                        null -> Unit // ignore unknown event
                    }
                }
            }

            // 2) Watch for a display failure from FullscreenAd.events.
            val resultJob = launch {
                // Suspends until the ad's events flow emits a non-null value, which is taken as
                // the display error.
                val err = ad.events.first { it != null } as AdError?
                if (err != null) {
                    releaseAd()
                    reportShowTelemetry(err)

                    listener?.onAdDisplayFailed(copyAdInfo(ad), err)
                    done.complete(Unit)
                }
            }

            // 3) Show the ad; an exception thrown by the adapter is reported as a display failure.
            try {
                // An exception thrown by the adapter is reported in the same way as a display
                // failure from the error flow.
                ad.show(activity, networkKey, networkPlacement)
            } catch (e: CancellationException) {
                throw e // don't swallow cancellation
            } catch (e: Exception) {
                logger.error("Unexpected exception from adapter show()", e)
                releaseAd()
                val error = AdErrors.createInternal(e)
                reportShowTelemetry(error)

                listener?.onAdDisplayFailed(copyAdInfo(ad), error)
                done.complete(Unit)
            }

            // Wait until the ad is hidden or a display failure occurs.
            done.await()

            // Cancel both collectors so this scope doesn't wait on flows that never complete.
            eventJob.cancel()
            // The ad's flows may never complete, and without these cancels the enclosing
            // coroutineScope would never return.
            resultJob.cancel()
        }
    }
}
