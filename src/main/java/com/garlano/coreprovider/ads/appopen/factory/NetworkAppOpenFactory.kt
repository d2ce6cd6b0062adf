/*
 * Resolves a network name to one of the networks inherited from AppOpenFactory, finds the adapter
 * registered under that network's key and asks it to build an app-open ad. An unknown name or a
 * missing adapter throws, so a null return only means the adapter built nothing, which is reported
 * through reportMissingAd first.
 */
package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AppOpenAd
import com.garlano.coreprovider.ads.domain.AdNetworkInfo
import com.garlano.coreprovider.ads.domain.AdNetworkType
import com.garlano.coreprovider.ads.network.AdNetwork

internal class NetworkAppOpenFactory(
    private val networkAdapters: Map<AdNetworkType, @JvmSuppressWildcards AdNetwork>,
    primary: AdNetworkInfo,
    secondary: AdNetworkInfo,
    testMode: Boolean
) : AppOpenFactory(primary, secondary, testMode) {

    override fun createAd(networkName: String): AppOpenAd? {

        val network = networks.firstOrNull { it.name == networkName }
            ?: throw IllegalArgumentException("Unknown network '$networkName'")

        val adapter = networkAdapters[network.key]
            ?: throw IllegalArgumentException("No adapter registered for ${network.key}")

        val appOpen = adapter.createAppOpen(network)
        if (appOpen == null) {
            reportMissingAd(network)
        }
        return appOpen
    }
}
