/*
 * Resolves native unit names to their configs and builds the adapter of each config's network
 * type.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.AdNetworkInfo
import com.garlano.coreprovider.ads.domain.AdNetworkType
import com.garlano.coreprovider.ads.natives.NativeAdapter
import com.garlano.coreprovider.ads.network.AdNetwork

/** Builds the native adapters of [configs], tried in their order; [appHarbrEnabled] is read per adapter. */
class NetworkNativeAdFactory(
    private val networkAdapters: Map<AdNetworkType, @JvmSuppressWildcards AdNetwork>,
    private val configs: List<AdNetworkInfo>,
    private val overrides: List<AdNetworkInfo>,
    private val appHarbrEnabled: () -> Boolean
) : NativeAdFactory {

    /**
     * Names come from configs in list order, and duplicates are kept.
     */
    override fun getNames(): List<String> = configs.map { it.name }

    override fun createAdapter(name: String): NativeAdapter {
        // The first config with the name wins; an unknown name, a missing adapter or a null
        // adapter throws IllegalArgumentException.
        val info = configs.firstOrNull { it.name == name }
            ?: throw IllegalArgumentException("Unknown native unit '$name'")
        // appHarbrEnabled is read at each call, so a change applies to adapters built afterwards.
        return networkAdapters[info.key]?.createNative(info, appHarbrEnabled())
            ?: throw IllegalArgumentException("No native adapter for ${info.key}")
    }
}
