/*
 * Wraps the Google Mobile Ads app-open ad behind AppOpenAd. load requests one ad for the unit and
 * keeps it in loadedAd, isLoaded reports whether one is held, and show hands it over for display.
 * Paid events of the loaded ad are forwarded to the revenue listener as APP_OPEN revenue.
 */
package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.content.Context
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdNetworkInfo
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.toDomain
import timber.log.Timber
import com.google.android.gms.ads.appopen.AppOpenAd as GmsAppOpenAd

/** An AdMob app-open ad of the unit [network]; its paid events go to the revenue listener. */
class AdMobAppOpenAd(private val network: AdNetworkInfo) : AppOpenAd() {

    /**
     * Holds at most one loaded ad; it is null before a load succeeds and after show takes it.
     */
    private var loadedAd: GmsAppOpenAd? = null

    override fun load(context: Context, revenueListener: AdRevenueListener, onResult: (Boolean) -> Unit) {
        // An empty unit id fails at once, without any network request.
        if (network.adUnitId.isEmpty()) {
            onResult(false)
            return
        }
        GmsAppOpenAd.load(context, network.adUnitId, AdRequest.Builder().build(),
            object : GmsAppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: GmsAppOpenAd) {
                    // The paid listener is attached before the ad is stored, so it is in place
                    // before any show.
                    ad.onPaidEventListener = OnPaidEventListener {
                        revenueListener.onAdRevenue(AdFormat.APP_OPEN, it.toDomain())
                    }
                    loadedAd = ad
                    onResult(true)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Timber.d("onAdFailedToLoad app open (${network.name}): $error")
                    onResult(false)
                }
            })
    }

    override fun isLoaded(): Boolean = loadedAd != null

    override fun show(activity: Activity, onClosed: () -> Unit): Boolean {
        val ad = loadedAd ?: return false
        // Cleared before showing, so each loaded ad is shown at most once, and a second show
        // returns false until another load succeeds.
        loadedAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = onClosed()

            override fun onAdFailedToShowFullScreenContent(error: AdError) = onClosed()
        }
        ad.show(activity)
        return true
    }
}
