package com.garlano.coreprovider.ads.listeners

import com.garlano.coreprovider.ads.domain.AdFormat
import com.garlano.coreprovider.ads.domain.AdRevenue

/** Receives every paid event of the app's ads. */
fun interface AdRevenueListener {
    fun onAdRevenue(format: AdFormat, adValue: AdRevenue)
}
