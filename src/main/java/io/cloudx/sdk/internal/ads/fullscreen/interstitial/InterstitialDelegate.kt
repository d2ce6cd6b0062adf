package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import android.app.Activity
import android.os.Bundle
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdFormat
import io.cloudx.sdk.adapter.AdEventListener2
import io.cloudx.sdk.adapter.AdLoaderInstance
import io.cloudx.sdk.internal.ads.AdEventReporter
import io.cloudx.sdk.internal.adapter.AdapterFactory
import io.cloudx.sdk.internal.util.CoroutineScopes
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

internal class InterstitialDelegate(
    override val adUnitId: String,
    override val networkName: String,
    override val networkPlacement: String,
    override val revenue: Double,
    private val listener: AdEventReporter,
    private val onShow: (placement: String?, placementExtra: String?) -> Unit,
    adapterFactory: (AdEventListener2) -> AdLoaderInstance
) : InterstitialAd {
    override var placement: String? = null
    private var placementExtra: String? = null
    override val adFormat: AdFormat = AdFormat.interstitial()
    
    private val scope = CoroutineScopes.createScope("InterstitialAdapterDelegate")
    /**
     * No replay and no buffer, so an event emitted while nobody collects is dropped, and emit
     * suspends until every current collector takes it.
     */
    private val eventFlow = MutableSharedFlow<AdResult>()
    private val stateFlow = MutableStateFlow<Any?>(null)
    override val event: SharedFlow<AdResult>
        get() = eventFlow
    override val state: StateFlow<Any?>
        get() = stateFlow
    

    /**
     * Declared after scope and the flows so that callbacks fired during the factory call find them
     * initialized.
     */
    private val adapter = adapterFactory(createAdapterListener())

    override fun isReady() = adapter.isReady

    override suspend fun prepare(): Boolean {
        // Subscribe before loading so the outcome event is not missed.
        val wait = scope.async {
            // Completes on the first Shown or Error; any other events before it are skipped.
            event.first { it is AdResult.Shown || it is AdResult.Error }
        }
        adapter.load(AdapterFactory.getEmptyPayload())
        return wait.await() is AdResult.Shown
    }

    override fun destroy() {
        // Cancelling first ends pending emits; a prepare still awaiting fails with
        // CancellationException.
        scope.cancel()
        adapter.destroy()
    }

    fun createAdapterListener(): AdEventListener2 = object : AdEventListener2 {
        override fun onAdLoaded(extras: Bundle?) {
            scope.launch {
                eventFlow.emit(AdResult.Pending)
            }
        }

        override fun onAdDismissed(extras: Bundle?) {
            scope.launch {
                eventFlow.emit(AdResult.Dismissed)
            }
        }

        override fun onAdClicked(extras: Bundle?) {
            // Reports the placement from the latest show, or nulls if show was never called.
            listener.onClick(
                placement, placementExtra
            )
            scope.launch {
                eventFlow.emit(AdResult.Empty)
            }
        }

        override fun onAdImpression(extras: Bundle?) {
            listener.onImpression(
                placement, placementExtra
            )
            scope.launch {
                eventFlow.emit(AdResult.Loaded)
            }
        }

        override fun onAdShown(extras: Bundle?) {
            scope.launch {
                eventFlow.emit(AdResult.Shown)
            }
        }

        override fun onAdError(adError: AdError, extras: Bundle?) {
            listener.onError(adError)
            scope.launch {
                eventFlow.emit(AdResult.Error(adError))
                // Set only after collectors receive the error, and it stays as the last error.
                stateFlow.value = adError
            }
        }
    }

    override fun show(
        activity: Activity,
        placement: String?,
        placementExtra: String?
    ) {
        // Stored before showing so click and impression callbacks report this placement.
        this.placement = placement
        this.placementExtra = placementExtra
        onShow(placement, placementExtra)
        adapter.show(AdapterFactory.createActivityProvider(activity))
    }
}
