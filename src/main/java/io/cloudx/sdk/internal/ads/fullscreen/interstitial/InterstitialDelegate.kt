/*
 * Wraps an adapter-backed interstitial ad. The adapter is built with a listener that turns its
 * callbacks into AdResult2 values on a shared flow, and passes click, impression and error to the
 * reporter. prepare listens on that flow, starts a load and suspends until Pending or Error
 * arrives. show stores the placement values that later click and impression reports carry, then
 * hands the activity to the adapter. destroy cancels the scope that runs every emission.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import android.app.Activity
import android.os.Bundle
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdFormat
import io.cloudx.sdk.NativeAd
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
    @JvmField val adUnitId: String,
    @JvmField val networkName: String,
    @JvmField val networkPlacement: String?,
    @JvmField val revenue: Double,
    private val listener: AdEventReporter,
    private val onShow: (placement: String?, placementExtra: String?) -> Unit,
    adapterFactory: (AdEventListener2) -> AdLoaderInstance
) : InterstitialAd2 {
    @JvmField var placement: String? = null
    private var placementExtra: String? = null
    @JvmField val adFormat: AdFormat = AdFormat.Companion.interstitial

    override fun getAdUnitId(): String = adUnitId
    override fun getNetworkName(): String = networkName
    override fun getNetworkPlacement(): String? = networkPlacement
    override fun getRevenue(): Double = revenue
    override fun getPlacement(): String? = placement
    override fun getAdFormat(): AdFormat = adFormat
    override fun getNativeAd(): NativeAd? = InterstitialAd2.Defaults.emptyResult(this)
    
    private val scope = CoroutineScopes.createScope("InterstitialAdapterDelegate")
    /**
     * With no replay, an event emitted while nothing collects is dropped, so only a live collector
     * such as the one in prepare sees it.
     */
    private val eventFlow = MutableSharedFlow<AdResult2>()
    /**
     * Stays null until onAdError stores the AdError; no other path writes it.
     */
    private val stateFlow = MutableStateFlow<Any?>(null)
    override fun getEvent(): SharedFlow<AdResult2> = eventFlow
    override fun getEvents(): StateFlow<Any?> = stateFlow
    

    /**
     * Built during construction after scope and the flows, because the listener's callbacks launch
     * in scope and emit to eventFlow; moving this above them would leave those fields
     * uninitialised when a callback arrives.
     */
    private val adapter = adapterFactory(createAdapterListener())

    override fun isReady() = adapter.isReady

    override suspend fun prepare(): Boolean {
        // Subscribe before loading so the outcome event is not missed.
        val wait = scope.async {
            // Completes on the first loaded (Pending) or Error; any other events before it are skipped.
            eventFlow.first { it is AdResult2.Pending || it is AdResult2.Error }
        }
        adapter.load(AdapterFactory.Instance.emptyPayload)
        // Returns true only for Pending; an Error gives false, and a cancelled scope makes await
        // throw instead.
        return wait.await() is AdResult2.Pending
    }

    override fun destroy() {
        // Once the scope is cancelled, later adapter callbacks still reach the reporter, but their
        // launched emissions never run.
        scope.cancel()
        adapter.destroy()
    }

    fun createAdapterListener(): AdEventListener2 = object : AdEventListener2 {
        override fun onAdLoaded(extras: Bundle?) {
            scope.launch {
                eventFlow.emit(AdResult2.Pending)
            }
        }

        override fun onAdDismissed(extras: Bundle?) {
            scope.launch {
                eventFlow.emit(AdResult2.Dismissed)
            }
        }

        override fun onAdClicked(extras: Bundle?) {
            // Carries the values from the latest show, so both are null if no show has happened
            // yet.
            listener.onClick(
                placement, placementExtra
            )
            scope.launch {
                eventFlow.emit(AdResult2.Empty)
            }
        }

        override fun onAdImpression(extras: Bundle?) {
            listener.onImpression(
                placement, placementExtra
            )
            scope.launch {
                eventFlow.emit(AdResult2.Loaded)
            }
        }

        override fun onAdShown(extras: Bundle?) {
            scope.launch {
                eventFlow.emit(AdResult2.Shown)
            }
        }

        override fun onAdError(adError: AdError, extras: Bundle?) {
            listener.onError(adError)
            scope.launch {
                // The reporter is notified at once, but stateFlow only gets the error after this
                // emit resumes.
                eventFlow.emit(AdResult2.Error(adError))
                stateFlow.value = adError
            }
        }
    }

    override fun show(
        activity: Activity,
        placement: String?,
        placementExtra: String?
    ) {
        // Stored before adapter.show so callbacks fired during showing report this placement.
        this.placement = placement
        this.placementExtra = placementExtra
        onShow(placement, placementExtra)
        adapter.show(AdapterFactory.Instance.createActivityProvider(activity))
    }
}
