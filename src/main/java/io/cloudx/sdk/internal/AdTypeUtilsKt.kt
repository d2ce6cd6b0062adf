/*
 * Banner size access and the mapping from each ad type to AdFormat.
 */
@file:JvmName("AdTypeUtilsKt")

package io.cloudx.sdk.internal

import io.cloudx.sdk.AdFormat
import io.cloudx.sdk.adapter.AdSize2

internal val AdType.size: AdSize2
    get() {
        // Throws IllegalStateException for interstitial, rewarded or native; after the check, the
        // smart cast makes the next line read the BannerType member rather than this extension.
        check(this is AdType.BannerType) { "size() called on non-Banner AdType: $this" }
        return size
    }

internal fun AdType.toAdFormat(): AdFormat = when (this) {
    AdType.BannerType.StandardBannerType -> {
        AdFormat.Companion.banner
    }

    AdType.BannerType.MrecType -> {
        AdFormat.Companion.mrec
    }

    AdType.InterstitialType -> {
        AdFormat.Companion.interstitial
    }

    AdType.RewardedType -> {
        AdFormat.Companion.rewarded
    }

    AdType.NativeType -> {
        AdFormat.Companion.nativeFormat
    }
}
