package com.garlano.coreprovider.ads.domain

/**
 * One ad space: [tag] names it, [adUnitId] is the network's id for it. [remote] is true for spaces
 * that come from Remote Config. [fillNewLocalizationProvider] supplies the Amazon APS slot, if any.
 */
open class AdConfig(
    val tag: String,
    val network: AdNetworkType,
    val adUnitId: String,
    val remote: Boolean,
    val fillNewLocalizationProvider: (() -> String)?
) : InterstitialConfig {
    val name: String get() = tag

    /** The banner unit of this space. */
    open val config: AdUnit get() = AdUnit(tag, network, adUnitId, remote, null, null)

    override val frequencyCap: AdConfig get() = this

    override fun toString(): String = "AdConfig($tag, $network, $adUnitId)"
}
