package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AppOpenAd
import com.garlano.coreprovider.ads.domain.AdNetworkInfo
import timber.log.Timber

/**
 * The app-open units: [primary] is the fast unit, tried first only while [useFast] is on, then
 * [secondary], the normal unit.
 */
abstract class AppOpenFactory(
    @Volatile private var primary: AdNetworkInfo,
    private val secondary: AdNetworkInfo,
    @Volatile private var useFast: Boolean
) {
    val networks: List<AdNetworkInfo> get() = listOf(primary, secondary)

    /** The names of the units to try, in order. */
    fun networkNames(): List<String> =
        (if (useFast) listOf(primary, secondary) else listOf(secondary)).map { it.name }

    fun configure(useFast: Boolean, primary: AdNetworkInfo) {
        this.useFast = useFast
        this.primary = primary
    }

    protected fun reportMissingAd(network: AdNetworkInfo) {
        Timber.w("No app open ad for ${network.name} on ${network.key}")
    }

    abstract fun createAd(networkName: String): AppOpenAd?
}
