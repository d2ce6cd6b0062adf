/*
 * Resolves interstitial names to ad configs and hands each config to the adapter of its network.
 * The placement list and the name order sit in volatile fields that setAdSpace replaces, so later
 * calls to createAd and getNetworks read the new space.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import com.garlano.coreprovider.ads.domain.AdConfig
import com.garlano.coreprovider.ads.domain.AdNetworkType
import com.garlano.coreprovider.ads.interstitials.InterstitialAdapter
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig
import com.garlano.coreprovider.ads.network.AdNetwork

/**
 * Builds interstitials of the current ad space: [placements] are the units, [order] names them (by
 * tag, or as the configs themselves) in the order they are tried. [appHarbrEnabled] is read per ad.
 */
class NetworkInterstitialFactory(
    private val networkAdapters: Map<AdNetworkType, @JvmSuppressWildcards AdNetwork>,
    placements: List<AdConfig>,
    order: List<*>,
    private val appHarbrEnabled: () -> Boolean
) : InterstitialFactory {

    @Volatile
    private var placements: List<AdConfig> = placements

    @Volatile
    private var order: List<String> = names(order)

    override fun getNetworks(): List<String> = order

    override fun getAdUnits(): List<AdConfig> = placements

    override fun createAd(network: String, interstitialConfig: InterstitialConfig): InterstitialAdapter {
        // Matches by tag: with duplicate tags the first config wins, and an unknown name throws
        // IllegalArgumentException.
        val config = placements.firstOrNull { it.tag == network }
            ?: throw IllegalArgumentException("Unknown interstitial '$network'")
        // Also throws when no adapter is registered for the network or the adapter returns null.
        return networkAdapters[config.network]?.createInterstitial(config, appHarbrEnabled(), interstitialConfig)
            ?: throw IllegalArgumentException("No interstitial adapter for ${config.network}")
    }

    fun setAdSpace(placements: List<AdConfig>, order: List<*>) {
        this.placements = placements
        this.order = names(order)
    }

    /**
     * Configs give their tag and anything else its toString, so an order of [AdConfig tagged "a",
     * "b"] yields ["a", "b"].
     */
    private fun names(order: List<*>): List<String> = order.map { (it as? AdConfig)?.tag ?: it.toString() }
}
