/*
 * Closed set of ad types, each with a lowercase name; the two banner types also carry a fixed
 * AdSize2.
 */
package io.cloudx.sdk.internal

import io.cloudx.sdk.adapter.AdSize2

internal sealed class AdType(val name: String) {
    /**
     * Sealed, so when expressions over AdType can match banners as a group or one subtype at a
     * time; toString gives display labels that differ from name.
     */
    sealed class BannerType(val size: AdSize2, name: String) : AdType(name) {
        data object StandardBannerType : BannerType(
            size = AdSize2.Companion.banner,
            name = "banner"
        ) {
            override fun toString(): String = "Standard"
        }

        data object MrecType : BannerType(
            size = AdSize2.Companion.mrec,
            name = "mrec"
        ) {
            override fun toString(): String = "MREC"
        }
    }

    data object InterstitialType : AdType("interstitial") {
        override fun toString(): String = "Interstitial"
    }

    data object RewardedType : AdType("rewarded") {
        override fun toString(): String = "Rewarded"
    }

    data object NativeType : AdType("native") {
        override fun toString(): String = "Native"
    }
}
