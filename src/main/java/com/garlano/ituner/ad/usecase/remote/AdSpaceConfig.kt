package com.garlano.ituner.ad.usecase.remote

import com.garlano.coreprovider.ads.domain.AdUnit
import com.garlano.ituner.ad.usecase.remote.parse.AdsRemoteConfigParser

/** A remote banner or MREC ad space: its units, and their tags in the order they are tried. */
class AdSpaceConfig(val enabled: Boolean, val order: List<Any>, val placements: List<AdUnit>) {
    companion object {
        /** Null when the JSON is invalid, disabled or empty. */
        @JvmStatic
        fun parse(json: String, isLargeFormat: Boolean): AdSpaceConfig? =
            AdsRemoteConfigParser.INSTANCE.parseAdConfig(json, isLargeFormat)
    }
}
