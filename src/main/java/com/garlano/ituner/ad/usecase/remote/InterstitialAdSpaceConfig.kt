package com.garlano.ituner.ad.usecase.remote

import com.garlano.coreprovider.ads.domain.AdConfig
import com.garlano.ituner.ad.usecase.remote.parse.AdsRemoteConfigParser

/** A remote interstitial ad space: its units, and their tags in the order they are tried. */
class InterstitialAdSpaceConfig(val enabled: Boolean, val order: List<Any>, val placements: List<AdConfig>) {
    companion object {
        /** Null when the JSON is invalid, disabled or empty. */
        @JvmStatic
        fun parse(json: String): InterstitialAdSpaceConfig? = AdsRemoteConfigParser.INSTANCE.parseInterstitialConfig(json)
    }
}
