package com.garlano.coreprovider.ads.domain

/** A network's unit for app-open and native ads; [key] finds its network in the network map. */
class AdNetworkInfo(
    val name: String,
    val key: AdNetworkType,
    val adUnitId: String,
    val remote: Boolean
) {
    val nativeConfig: AdNetworkInfo get() = this

    override fun toString(): String = "AdNetworkInfo($name, $key, $adUnitId)"
}
