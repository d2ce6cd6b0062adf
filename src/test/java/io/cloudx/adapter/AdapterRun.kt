/*
 * Drives one network's adapter through the interfaces the SDK uses and turns every callback into a
 * short string in one list. A test calls initialize, requestBid, then showBanner or
 * showInterstitial, and calls take after each step to compare the list with the expected sequence.
 * Each step idles the main looper, so callbacks posted there are recorded before it returns.
 * Errors from every listener share one format. The two helpers at the end idle the looper and
 * build string bundles.
 */
package io.cloudx.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdFormat
import io.cloudx.sdk.adapter.AdEventListener2
import io.cloudx.sdk.adapter.AdListener2
import io.cloudx.sdk.adapter.AdSize2
import io.cloudx.sdk.adapter.BidderCallback
import io.cloudx.sdk.adapter.InitCallback
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.adapter.AdapterFactory
import io.cloudx.sdk.internal.initialization.AdapterFilter
import io.cloudx.sdk.internal.initialization.AdapterLoader
import io.cloudx.sdk.internal.initialization.InitializationData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Runs one network's adapter as the SDK does: its entry objects are found by class name through
 * AdapterFilter, and each call gets a request from AdapterFactory. The SDK side records what the
 * adapter reports, in order.
 */
internal class AdapterRun(private val network: AdNetwork) : BidderCallback, InitCallback {
    val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Looks up the adapter's entry objects for this network only; getOrThrow makes construction
     * fail if that lookup failed.
     */
    val adapters: InitializationData = AdapterFilter(AdapterLoader.INSTANCE).filter(setOf(network), null).getOrThrow()
    val events = mutableListOf<String>()
    /**
     * Parameters of the last bid received, kept for tests to inspect.
     */
    var bid: Map<String, Any>? = null
    var view: View? = null

    private val banner = object : AdListener2 {
        override fun onAdLoaded(view: View, extras: Bundle?) {
            this@AdapterRun.view = view
            events += "loaded"
        }
        override fun onAdImpression(extras: Bundle?) { events += "impression" }
        override fun onAdShown(extras: Bundle?) { events += "shown" }
        override fun onAdClicked(extras: Bundle?) { events += "clicked" }
        override fun onAdExpanded(extras: Bundle?) { events += "expanded" }
        override fun onAdHidden(extras: Bundle?) { events += "hidden" }
        // Routed through failed so that every error reads "error CODE: message", the form the
        // tests compare.
        override fun onAdError(error: AdError, extras: Bundle?) = failed(error)
    }

    private val fullscreen = object : AdEventListener2 {
        override fun onAdLoaded(extras: Bundle?) { events += "loaded" }
        override fun onAdShown(extras: Bundle?) { events += "shown" }
        override fun onAdImpression(extras: Bundle?) { events += "impression" }
        override fun onAdClicked(extras: Bundle?) { events += "clicked" }
        override fun onAdDismissed(extras: Bundle?) { events += "dismissed" }
        override fun onAdError(error: AdError, extras: Bundle?) = failed(error)
    }

    private fun failed(error: AdError) {
        events += "error ${error.code.name}: ${error.message}"
    }

    override fun onBidReceived(bidderParams: Map<String, Any>) {
        bid = bidderParams
        events += "bid"
    }

    override fun onBidFailed(adError2: AdError) = failed(adError2)

    override fun onInitialized() {
        events += "initialized"
    }

    override fun onInitFailed(error: AdError) = failed(error)

    /** Takes the events so far, so each step is checked on its own. */
    fun take(): List<String> = events.toList().also { events.clear() }

    fun initialize(extras: Bundle) {
        // getValue throws if the network has no entry here, so an adapter without an initializer
        // must not be passed to this method.
        adapters.networkSdkVersions.getValue(network)
            .initialize(AdapterFactory.Instance.createInitRequest(context, extras, true, this, "$network"))
        idle()
    }

    fun requestBid() {
        adapters.adapterClasses.getValue(network)
            .provideExtras(AdapterFactory.Instance.createBidRequest(context, AdFormat.Companion.banner, this, "$network"))
        idle()
    }

    /** Loads a banner from the bid's markup, puts it on screen and taps it. */
    fun showBanner(adm: String, extras: Bundle) {
        // Cleared first so that, after a failed load, the previous banner is not attached and
        // clicked again.
        view = null
        val loader = adapters.adapterVersions.getValue(network).create(
            AdapterFactory.Instance.createBannerRequest(context, "unit", adm, extras, emptyMap(), AdSize2.Companion.banner, banner, "$network")
        )
        loader.load(AdapterFactory.Instance.emptyPayload)
        idle()
        // Only a loaded banner is attached and clicked; after an error the list holds just the
        // error.
        view?.let {
            Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(it)
            // Idled between attaching and clicking so that tasks posted on attach run before the
            // click.
            idle()
            it.performClick()
        }
    }

    /** Loads an interstitial from the bid's markup and, once it is ready, shows it and closes it. */
    fun showInterstitial(adm: String, extras: Bundle) {
        // Built before loading because show needs an activity provider.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = adapters.networkNames.getValue(network).create(
            AdapterFactory.Instance.createInterstitialRequest(context, "unit", adm, extras, emptyMap(), fullscreen, "$network")
        )
        ad.load(AdapterFactory.Instance.emptyPayload)
        idle()
        // When the load did not make the ad ready, show and dismiss are skipped; destroy runs
        // either way.
        if (ad.isReady) {
            ad.show(AdapterFactory.Instance.createActivityProvider(activity))
            idle()
            // Closes the ad as a user would, by dismissing the newest dialog.
            ShadowDialog.getLatestDialog().dismiss()
            idle()
        }
        ad.destroy()
    }
}

/**
 * Runs every task already due on the main looper without moving its clock.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Arrays become string arrays and every other value becomes a string, for example "zoneIds" to
 * arrayOf("555", "556"). Any other type fails the cast.
 */
internal fun bundleOf(vararg values: Pair<String, Any>) = Bundle().apply {
    for ((key, value) in values) {
        if (value is Array<*>) putStringArray(key, value.map { it as String }.toTypedArray()) else putString(key, value as String)
    }
}
