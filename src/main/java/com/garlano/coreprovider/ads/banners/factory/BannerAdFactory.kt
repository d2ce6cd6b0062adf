package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.BannerAd
import com.garlano.coreprovider.ads.banners.BannerRefreshConfig
import com.garlano.coreprovider.ads.domain.AdUnit

interface BannerAdFactory {
    /** The placements to try, in order. */
    fun placementIds(): List<String>

    /** Throws IllegalArgumentException for a placement it cannot build. */
    fun create(placementId: String, policy: BannerRefreshConfig): BannerAd

    fun setAdSpace(placements: List<AdUnit>, order: List<*>)
}
