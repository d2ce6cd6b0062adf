/*
 * Implements an interstitial ad that hands all real work to a FullscreenAdController, created only
 * after SDK initialization reaches the ready state. A coroutine started at construction waits for
 * that state and resolves the ad unit from the config. It then either builds the controller,
 * copying the stored listeners onto it, or records a load error. load and show check destruction
 * first, then the recorded error, then forward to the controller; until it exists, listener
 * setters only store their values. Every failure callback is launched in the instance's scope
 * rather than called synchronously, and destroy cancels that scope and releases the controller.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import android.app.Activity
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.AdFormat
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.FullscreenListener
import io.cloudx.sdk.InterstitialAd
import io.cloudx.sdk.RevenueListener
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.SdkInitializer
import io.cloudx.sdk.internal.UnloadedErrorCloudXAd
import io.cloudx.sdk.internal.ads.BidRequestExtras
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdController
import io.cloudx.sdk.internal.config.resolveAdUnitWithDefaultType
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.DeviceInfo
import io.cloudx.sdk.internal.util.Result
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Interstitial ad implementation
 */
internal class InterstitialAdImpl(
    private val adUnitId: String,
) : InterstitialAd {

    private val logger = Logger.buildMessage("CXInterstitialAd", adUnitId)
    private val scope = CoroutineScopes.createScope("CXInterstitialAd")

    /**
     * Set once destroy() has run; every public entry point checks it first.
     */
    @Volatile
    private var isDestroyed = false

    /**
     * Passed to loadAd as the getExtras function reference rather than as a value.
     */
    private val snapshotSource = BidRequestExtras()

    /**
     * Null until loadJob resolves the ad unit successfully, and again after destroy().
     */
    private var delegate: FullscreenAdController? = null
    /**
     * Set only when ad unit resolution fails; once set, both load() and show() report it instead
     * of forwarding.
     */
    private var loadError: AdError? = null

    private var listener: FullscreenListener? = null

    private var revenueListener: RevenueListener? = null

    /**
     * Waits for SDK initialization, then resolves the ad unit and either
     * creates the delegate or records the load error. [load] waits for it
     * while initialization is in progress.
     */
    private val loadJob = scope.launch {
        // first suspends until the state flow emits InitializationReady, so this job waits
        // indefinitely while initialization is pending. The cast is needed because first returns
        // the base state type.
        val moduleReady = SdkInitializer.getInstance().state
            .first { it is InitializationState.InitializationReady } as InitializationState.InitializationReady
        val module = moduleReady.sdkContext
        when (val adUnit = resolveAdUnitWithDefaultType(module.config, adUnitId)) {
            is Result.Success -> {
                // Listeners are copied here because any setListener or setRevenueListener call
                // made before this point only stored them in fields.
                delegate = module.interstitialManagerFactory.loadAd(adUnit.value, snapshotSource::getExtras)
                    .also { it.setListener(listener) }
                    .also { it.setRevenueListener(revenueListener) }
            }

            is Result.Failure -> {
                loadError = adUnit.error
                logger.error(adUnit.error.detail)
            }
        }
    }

    /**
     * Routes the one-argument overload through the interface default, which ends up in the
     * three-argument show below.
     */
    override fun show(activity: Activity) = InterstitialAd.InterstitialAdDefaults.showDefault(this, activity)

    override fun show(activity: Activity, placement: String?, placementExtra: String?) {
        logger.debug("show(activity)")

        val adFormat = AdFormat.Companion.interstitial

        // Check if ad is destroyed first (highest priority)
        if (DeviceInfo.checkDestroyed(isDestroyed, logger, "show")) {
            return
        }

        // Then handle load errors (fail-fast behavior)
        loadError?.apply {
            scope.launch {
                listener?.onAdDisplayFailed(
                    UnloadedErrorCloudXAd(adFormat, adUnitId, placement),
                    loadError as AdError,
                )
            }
            return
        }

        delegate?.let {
            it.show(activity, placement, placementExtra)
            return
        } ?: run {
            // Delegate is null and no load error -> check if SDK is ready
            when (SdkInitializer.getInstance().state.value) {
                !is InitializationState.InitializationReady -> {
                    val error = AdErrors.create(ErrorCode.notInitialized())
                    logger.error(error.detail)
                    scope.launch {
                        listener?.onAdDisplayFailed(
                            UnloadedErrorCloudXAd(adFormat, adUnitId, placement),
                            error
                        )
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Stays false until loadJob has created the controller and that controller reports ready.
     */
    override fun isReady(): Boolean = delegate?.isReady() ?: false

    override fun destroy() {
        logger.debug("destroy()")

        if (DeviceInfo.checkDestroyed(isDestroyed, logger, "destroy")) {
            return
        }

        // The flag is set before cancelling, so the check in load()'s coroutine after
        // loadJob.join() sees it.
        isDestroyed = true
        loadJob.cancel()
        scope.cancel()
        // Going through the setters also clears the listeners on the controller before it is
        // destroyed.
        setListener(null)
        setRevenueListener(null)
        delegate?.destroy()
        delegate = null
    }

    override fun setListener(listener: FullscreenListener?) {
        this.listener = listener
        delegate?.setListener(listener)
    }

    override fun load() {
        logger.debug("load()")

        // Check if ad is destroyed first (highest priority)
        if (DeviceInfo.checkDestroyed(isDestroyed, logger, "load")) {
            return
        }

        // Then handle load errors (fail-fast behavior)
        loadError?.apply {
            scope.launch {
                listener?.onAdLoadFailed(adUnitId, loadError as AdError)
            }
            return
        }

        // Without a delegate: fail fast if initialization has not started,
        // otherwise wait for the ad unit resolve to finish and then load.
        delegate?.apply { load() } ?: run {
            // Only the not-started state fails fast. Any other state without a controller waits on
            // loadJob below.
            if (SdkInitializer.getInstance().state.value is InitializationState.InitializationNotStarted) {
                val error = AdErrors.create(ErrorCode.notInitialized())
                logger.error(error.detail)
                scope.launch {
                    listener?.onAdLoadFailed(adUnitId, error)
                }
                return
            }

            scope.launch {
                // join resumes once loadJob completes or is cancelled. After that, either the
                // controller or loadError is settled, or neither is if the job was cancelled.
                loadJob.join()
                // destroy() may have been called while waiting.
                if (isDestroyed) return@launch
                loadError?.let { error ->
                    listener?.onAdLoadFailed(adUnitId, error)
                    return@launch
                }
                // Reaching here with neither a controller nor a load error is reported to the
                // listener as an internal error.
                delegate?.apply { load() } ?: run {
                    val error = AdErrors.create(
                        ErrorCode.internalError(),
                        "InterstitialManager unavailable after initialization",
                        null
                    )
                    logger.error(error.detail)
                    listener?.onAdLoadFailed(adUnitId, error)
                }
            }
        }
    }

    override fun setRevenueListener(revenueListener: RevenueListener?) {
        this.revenueListener = revenueListener
        delegate?.setRevenueListener(revenueListener)
    }
}
