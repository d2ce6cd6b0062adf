/*
 * Sealed set of fullscreen ad outcomes: empty, pending, loaded, shown, dismissed, or an error
 * carrying an AdError.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import io.cloudx.sdk.AdError

internal sealed class AdResult2 {
    object Empty : AdResult2()

    data class Error(val error: AdError) : AdResult2()

    object Pending : AdResult2()

    object Loaded : AdResult2()

    object Shown : AdResult2()

    object Dismissed : AdResult2()
}
