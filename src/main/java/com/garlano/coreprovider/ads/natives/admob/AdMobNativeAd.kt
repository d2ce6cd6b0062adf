/*
 * Turns one AdMob native ad request into an RxJava Single. Each subscription builds a request and
 * loads it through AdLoader. It then either emits the loaded NativeAd, with its paid events
 * forwarded as NATIVE revenue, or errors with the load failure's message.
 */
package com.garlano.coreprovider.ads.natives.admob

import android.content.Context
import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdNetworkInfo
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.garlano.coreprovider.ads.natives.NativeAdapter
import com.garlano.coreprovider.ads.natives.data.NativeRequestData
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.toDomain
import androidx.core.os.bundleOf
import io.reactivex.Single

/** Loads one AdMob native ad of the unit [network]; its paid events go to the revenue listener. */
class AdMobNativeAd(private val network: AdNetworkInfo, private val trackingEnabled: Boolean) : NativeAdapter {

    override fun load(
        context: Context,
        appHarbrEnabled: Boolean?,
        requestData: NativeRequestData,
        revenueListener: AdRevenueListener
    ): Single<Any> = Single.create { emitter ->
        val request = AdRequest.Builder()
        // Only an explicit true adds the npa extra; null and false send the plain request.
        if (appHarbrEnabled == true) {
            request.addNetworkExtrasBundle(AdMobAdapter::class.java, bundleOf("npa" to "1"))
        }
        AdLoader.Builder(context, network.adUnitId)
            .forNativeAd { ad ->
                if (emitter.isDisposed) {
                    // If the subscriber has already gone, the ad is destroyed instead of emitted,
                    // so it is not left without an owner.
                    ad.destroy()
                    return@forNativeAd
                }
                ad.onPaidEventListener = OnPaidEventListener {
                    revenueListener.onAdRevenue(AdFormat.NATIVE, it.toDomain())
                }
                emitter.onSuccess(ad)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // tryOnError drops the error, rather than routing it to RxJava's global error
                    // handler, when the subscriber is already disposed.
                    emitter.tryOnError(IllegalStateException("AdMob native ${network.name}: ${error.message}"))
                }
            })
            .build()
            .loadAd(request.build())
    }
}
