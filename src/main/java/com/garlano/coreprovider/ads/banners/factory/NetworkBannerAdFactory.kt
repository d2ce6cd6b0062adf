package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.BannerAd
import com.garlano.coreprovider.ads.banners.BannerRefreshConfig
import com.garlano.coreprovider.ads.domain.AdConfig
import com.garlano.coreprovider.ads.domain.AdNetworkType
import com.garlano.coreprovider.ads.domain.AdUnit
import com.garlano.coreprovider.ads.network.AdNetwork

/**
 * Builds banners of the current ad space: [placements] are the units, [order] names them (by tag,
 * or as the configs themselves) in the order they are tried. [appHarbrEnabled] is read per banner.
 */
class NetworkBannerAdFactory(
    private val networkAdapters: Map<AdNetworkType, @JvmSuppressWildcards AdNetwork>,
    placements: List<AdUnit>,
    order: List<*>,
    private val appHarbrEnabled: () -> Boolean
) : BannerAdFactory {

    @Volatile
    private var placements: List<AdUnit> = placements

    @Volatile
    private var order: List<String> = names(order)

    override fun placementIds(): List<String> = order

    override fun create(placementId: String, policy: BannerRefreshConfig): BannerAd {
        val unit = placements.firstOrNull { it.tag == placementId }
            ?: throw IllegalArgumentException("Unknown placement '$placementId'")
        val network = networkAdapters[unit.network]
            ?: throw IllegalArgumentException("No adapter registered for ${unit.network}")
        return network.createBanner(unit, appHarbrEnabled(), policy)
    }

    override fun setAdSpace(placements: List<AdUnit>, order: List<*>) {
        this.placements = placements
        this.order = names(order)
    }

    private fun names(order: List<*>): List<String> = order.map { (it as? AdConfig)?.tag ?: it.toString() }
}
