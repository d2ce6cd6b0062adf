package com.garlano.coreprovider.ads.natives

import android.content.Context
import com.garlano.coreprovider.ads.listeners.AdRevenueListener
import com.garlano.coreprovider.ads.natives.data.NativeRequestData
import io.reactivex.Single

/** Loads native ads of one network; the single gives the loaded ad's view data. */
interface NativeAdapter {
    fun load(
        context: Context,
        appHarbrEnabled: Boolean?,
        requestData: NativeRequestData,
        revenueListener: AdRevenueListener
    ): Single<Any>
}
