package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.view.View
import com.garlano.coreprovider.ads.listeners.AdRevenueListener

/** One banner of one placement, from one network. */
interface BannerAd {
    fun getPlacementId(): String

    fun load(activity: Activity, consent: Boolean?, listener: BannerListener, revenueListener: AdRevenueListener)

    fun destroy()

    fun getBanner(): View?
}
