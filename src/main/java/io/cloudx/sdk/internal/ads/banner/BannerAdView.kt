/*
 * Hosts a banner that waits for SDK initialization, resolves its ad unit and gets a BannerManager
 * from the SDK's factory, then shows the ad views that manager attaches. Listeners, placement and
 * custom data can be set before the manager exists: listeners are copied onto it once it is
 * created, while placement and custom data are read through lambdas at each auction. Each attached
 * ad view is wrapped in a full-size container, and the oldest container stays visible on top while
 * newer ones wait hidden behind it. destroy tears down the manager, coroutines and visibility
 * tracking.
 */
package io.cloudx.sdk.internal.ads.banner

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdListener
import io.cloudx.sdk.BannerView
import io.cloudx.sdk.RevenueListener
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.size
import io.cloudx.sdk.internal.ads.BidRequestExtras
import io.cloudx.sdk.internal.common.ViewTrackerFactory
import io.cloudx.sdk.internal.config.resolveAdUnit
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.SdkInitializer
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.DeviceInfo
import io.cloudx.sdk.internal.util.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class BannerAdView(
    context: Context,
    private val adUnitId: String,
    private val adConfig: AdType,
) : BannerView(context) {

    private val logger = Logger.buildMessage("CXAdView", adUnitId)

    private val scope: CoroutineScope = CoroutineScopes.createScope("CXAdView")

    /**
     * Starts from isShown at construction and is updated by onVisibilityChanged. The tracker built
     * from it supplies the flow the manager receives.
     */
    private val visibilityState = MutableStateFlow<Boolean>(isShown)
    private val visibilityMonitor = ViewTrackerFactory.create(this, scope, visibilityState)

    /**
     * Null until loadJob succeeds, and null again after destroy. The setters forward to it only
     * when it is present.
     */
    private var bannerAdView: BannerManager? = null
    /**
     * Holds the resolve error when the ad unit could not be resolved, in which case no manager is
     * created.
     */
    private var currentAd: AdError? = null
    private val adState = BidRequestExtras()
    /**
     * Pairs each ad view with the container wrapping it, newest first. The view slot is null when
     * no view was given or it failed to attach.
     */
    private val containers = mutableListOf<Pair<View?, FrameLayout>>()

    @Volatile
    private var destroyed: Boolean = false

    private var listener: AdListener? = null
    private var revenueListener: RevenueListener? = null
    private var customData: String? = null
    private var placement: String? = null

    override fun getListener(): AdListener? = listener

    /**
     * Stores the listener so loadJob can copy it onto the manager later, and forwards it at once
     * if the manager already exists.
     */
    override fun setListener(listener: AdListener?) {
        this.listener = listener
        bannerAdView?.listener = listener
    }

    override fun getRevenueListener(): RevenueListener? = revenueListener

    override fun setRevenueListener(listener: RevenueListener?) {
        revenueListener = listener
        bannerAdView?.revenueListener = listener
    }

    /**
     * Nothing to forward, because the manager reads placement through a lambda at each auction.
     */
    override fun setPlacement(placement: String?) {
        this.placement = placement
    }

    override fun setCustomData(customData: String?) {
        this.customData = customData
    }

    override fun destroy() {
        logger.debug("destroy()")
        // destroyed is set only after this check. Listeners are cleared before the manager is
        // destroyed, so the manager no longer holds them.
        if (DeviceInfo.checkDestroyed(destroyed, logger, "destroy")) return
        destroyed = true
        setListener(null)
        setRevenueListener(null)
        bannerAdView?.destroy()
        bannerAdView = null
        // Cancelling here stops a load still suspended waiting for initialization, so no manager
        // is created after destroy.
        loadJob.cancel()
        scope.cancel()
        visibilityMonitor.destroy()
        (parent as? ViewGroup)?.removeView(this)
    }

    /**
     * Launched at construction. It suspends until the initializer's state reaches
     * InitializationReady, then resolves this view's ad unit. A success is cast to
     * RefreshableAdUnit, so any other ad unit type throws here.
     */
    private val loadJob = scope.launch {
        val currentState = SdkInitializer.getInstance().state.first { it is InitializationState.InitializationReady }
            as InitializationState.InitializationReady
        val sdkComponents = currentState.sdkContext
        when (val adUnitResult = resolveAdUnit(sdkComponents.config, adUnitId, adConfig)) {
            is Result.Success -> {
                val adUnit = adUnitResult.value as Config.AdUnit.RefreshableAdUnit
                val bannerManager = sdkComponents.bannerManagerFactory.createBannerAd(
                    context = context,
                    adUnit = adUnit,
                    adConfig = adConfig,
                    viewCallbacks = createViewCallbacks(),
                    visibilityFlow = visibilityMonitor.visibilityFlow,
                    placementProvider = { placement },
                    customDataProvider = { customData },
                    adStateProvider = adState::getExtras
                )
                // Listeners set before this point were only stored on the view, so they are copied
                // onto the manager now.
                bannerManager.listener = listener
                bannerManager.revenueListener = revenueListener
                bannerAdView = bannerManager
            }

            is Result.Failure -> {
                val adError = adUnitResult.error
                currentAd = adError
                logger.warn(adError.detail)
            }
        }
    }

    private fun createViewCallbacks(): BannerViewCallback {
        return object : BannerViewCallback {
            override fun onViewAttached(view: View) {
                addAdContainer(view)
            }

            override fun onViewDetached(view: View) {
                removeContainerForView(view)
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        visibilityState.value = visibility == View.VISIBLE
    }

    /**
     * Each new container starts GONE and is inserted at child index 0, below the existing ones,
     * and at list index 0. For example, with A shown, attaching B gives the list [B, A] and B
     * stays hidden behind A; detaching A leaves [B], and B becomes visible.
     */
    private fun addAdContainer(view: View?): ViewGroup {
        val container = FrameLayout(context).apply { this.visibility = View.GONE }
        view?.let {
            // If adding the view fails, the error is logged and the empty container is still
            // added.
            try {
                val bannerSize = adConfig.size
                val adViewLayoutParams = FrameLayout.LayoutParams(
                    DeviceInfo.dpToPx(context, bannerSize.w),
                    DeviceInfo.dpToPx(context, bannerSize.h),
                    Gravity.CENTER
                )
                container.addView(it, adViewLayoutParams)
                logger.debug("added banner view to the background layer: ${it.javaClass.simpleName}")
            } catch (e: Exception) {
                logger.error("CXAdView exception during adding ad view ${it.javaClass.simpleName}", e)
            }
        }
        addView(container, 0, createLayoutParams())

        // The view is stored only if it really ended up in this container. Otherwise null is
        // stored, and a later detach for that view finds no entry.
        containers.add(0, view?.takeIf { it.parent == container } to container)

        showTopContainer() // update container visibility

        return container
    }

    private fun createLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    private fun removeContainerAt(index: Int) {
        // A missing view gives index -1, which removes nothing, but visibility is still refreshed.
        if (index >= 0) {
            val (_, container) = containers.removeAt(index)
            this.removeView(container)
        }
        showTopContainer() // update container visibility
    }

    private fun removeContainerForView(view: View) {
        val index = containers.indexOfFirst { (v, _) -> v == view }
        removeContainerAt(index)
    }

    private fun showTopContainer() {
        // Only the last entry, the oldest container, is made visible; the others keep whatever
        // visibility they had.
        containers.lastOrNull()?.second?.visibility = View.VISIBLE
    }
}
