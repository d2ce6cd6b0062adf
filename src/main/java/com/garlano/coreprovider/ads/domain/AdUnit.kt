package com.garlano.coreprovider.ads.domain

/** A banner space; [group] names the local default group it belongs to. */
class AdUnit(
    tag: String,
    network: AdNetworkType,
    adUnitId: String,
    remote: Boolean,
    val format: AdUnitFormat?,
    val group: String?
) : AdConfig(tag, network, adUnitId, remote, null) {
    val placementId: String get() = tag

    /** The Amazon APS slot of the unit: none is configured for banners. */
    val amazonSlotId: String? get() = null

    override val config: AdUnit get() = this

    class AdUnitFormat(val width: Int, val height: Int) {
        val isMrec: Boolean get() = width == 300 && height == 250
    }
}
