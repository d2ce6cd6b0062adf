package com.garlano.coreprovider.ads.domain

/** One paid impression: its value in micros of currencyCode, the network that served it and the ad unit. */
data class AdValue(val valueMicros: Long, val currencyCode: String, val network: AdNetwork, val adUnitId: String)
