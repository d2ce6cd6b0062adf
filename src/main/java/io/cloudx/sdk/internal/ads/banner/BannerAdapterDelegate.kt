/*
 * Wraps one network ad loader as a banner ad. The loader is built from a factory and given a
 * callback object, and each callback it fires becomes a BannerState on a replaying shared flow;
 * errors are also kept in a state flow. prepare() starts a load and suspends until that flow shows
 * Clicked (emitted when a view loads) or Error, returning true only for Clicked. The first loaded
 * view goes to the view callback and is kept until destroy(), which cancels the scope, destroys
 * the loader and detaches that view on the main thread.
 */
package io.cloudx.sdk.internal.ads.banner

import android.os.Bundle
import android.view.View
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdFormat
import io.cloudx.sdk.NativeAd
import io.cloudx.sdk.adapter.AdListener2
import io.cloudx.sdk.adapter.AdLoader
import io.cloudx.sdk.internal.adapter.AdapterFactory
import io.cloudx.sdk.internal.ads.AdEventReporter
import io.cloudx.sdk.internal.util.CoroutineScopes
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class BannerAdapterDelegate(
    @JvmField val adFormat: AdFormat,
    @JvmField val adUnitId: String,
    @JvmField val networkName: String,
    @JvmField val networkPlacement: String?,
    @JvmField val revenue: Double,
    @JvmField val placement: String?,
    private val customData: String?,
    private val adListener: AdEventReporter,
    private val viewHandler: BannerViewCallback,
    adapterFactory: (AdListener2) -> AdLoader,
) : BannerAd2 {

    /**
     * Volatile so that a write from a scope coroutine in onAdLoaded is seen by destroy(), which
     * may run on another thread.
     */
    @Volatile
    private var view: View? = null // Keep only one instance

    private val scope = CoroutineScopes.createScope("BannerAdapterDelegate")
    // The last event is replayed: an impression can come before the manager starts observing.
    private val mutableEvents = MutableSharedFlow<BannerState>(replay = 1)
    /**
     * Holds the latest adapter error, or null until one arrives; it keeps one value, not a
     * sequence of events.
     */
    private val mutableViewState = MutableStateFlow<AdError?>(null)

    override fun getAdFormat(): AdFormat = adFormat
    override fun getAdUnitId(): String = adUnitId
    override fun getNetworkName(): String = networkName
    override fun getNetworkPlacement(): String? = networkPlacement
    override fun getRevenue(): Double = revenue
    override fun getPlacement(): String? = placement
    override fun getNativeAd(): NativeAd? = BannerAd2.Defaults.emptyResult(this)

    override fun getEvent(): SharedFlow<BannerState> = mutableEvents
    override fun getEvents(): StateFlow<AdError?> = mutableViewState

    /**
     * Declared after the scope and flows because property initialisers run top to bottom, and the
     * callback object passed to the factory uses them.
     */
    private val adapter: AdLoader = adapterFactory(createAdapterCallback())

    // Starts listening before loading, then waits for the first view or error state.
    override suspend fun prepare(): Boolean {
        // The wait starts before load, so the outcome is seen however fast the adapter reports it.
        val awaitReadyOrError = scope.async {
            mutableEvents.first { it is BannerState.Clicked || it is BannerState.Error }
        }
        adapter.load(AdapterFactory.Instance.emptyPayload)
        // Returns false for Error; if destroy() cancels the scope first, await throws
        // CancellationException instead of returning.
        return awaitReadyOrError.await() is BannerState.Clicked
    }

    override fun destroy() {
        // Cancelling first means callbacks arriving after destroy() launch nothing, so no late
        // event or view attach follows the detach below.
        scope.cancel()
        adapter.destroy()
        view?.let {
            view = null // Clear right away.
            CoroutineScopes.runOnMainThread { viewHandler.onViewDetached(it) }
        }
    }

    private fun createAdapterCallback() = object : AdListener2 {
        override fun onAdHidden(extras: Bundle?) {
            scope.launch { mutableEvents.emit(BannerState.Hidden) }
        }

        override fun onAdExpanded(extras: Bundle?) {
            scope.launch { mutableEvents.emit(BannerState.Expanded) }
        }

        override fun onAdClicked(extras: Bundle?) {
            adListener.onClick(placement, customData)

            scope.launch { mutableEvents.emit(BannerState.Loading) }
        }

        override fun onAdImpression(extras: Bundle?) {
            adListener.onImpression(placement, customData)
            scope.launch { mutableEvents.emit(BannerState.Shown) }
        }

        override fun onAdLoaded(view: View, extras: Bundle?) {
            scope.launch {
                // Only the first loaded view is attached; a later onAdLoaded still emits Clicked
                // but keeps the original view.
                if (this@BannerAdapterDelegate.view == null) { // don't do more than 1 time, we're good
                    viewHandler.onViewAttached(view)
                    this@BannerAdapterDelegate.view = view
                }

                mutableEvents.emit(BannerState.Clicked)
            }
        }

        override fun onAdError(error: AdError, extras: Bundle?) {
            // Reported at once on the callback's thread, while the flow updates happen later in a
            // coroutine.
            adListener.onError(error)

            scope.launch {
                mutableEvents.emit(BannerState.Error(error))
                mutableViewState.value = error
            }
        }
    }
}
