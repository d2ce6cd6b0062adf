@file:JvmName("AdTypeUtilsKt")

package io.cloudx.sdk.internal

import io.cloudx.sdk.AdFormat2
import io.cloudx.sdk.adapter.AdSize2

/**
 * Throws IllegalStateException for non-banner types, so check `is AdType.BannerType` first.
 */
internal val AdType.size: AdSize2
    get() {
        check(this is AdType.BannerType) { "size() called on non-Banner AdType: $this" }
        // After the check, this is smart-cast, so size resolves to the BannerType member and does
        // not recurse into this extension.
        return size
    }

/**
 * There is no else branch, so a new AdType subclass will not compile until it is mapped here.
 */
internal fun AdType.toAdFormat(): AdFormat2 = when (this) {
    AdType.BannerType.StandardBannerType -> {
        AdFormat2.BANNER
    }

    AdType.BannerType.MrecType -> {
        AdFormat2.MREC
    }

    AdType.InterstitialType -> {
        AdFormat2.INTERSTITIAL
    }

    AdType.RewardedType -> {
        AdFormat2.REWARDED
    }

    AdType.NativeType -> {
        AdFormat2.NATIVE
    }
}
