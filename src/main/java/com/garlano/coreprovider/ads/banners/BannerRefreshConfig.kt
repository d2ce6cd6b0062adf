package com.garlano.coreprovider.ads.banners

/** How often a shown banner is refreshed, and whether its load time is traced. */
open class BannerRefreshConfig(
    private val refreshMillis: Long,
    private val tracksLoadTime: Boolean = false
) {
    open fun nextDelay(): Long = refreshMillis

    open fun tracksLoadTime(): Boolean = tracksLoadTime
}
