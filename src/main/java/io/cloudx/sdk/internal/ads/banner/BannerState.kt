/*
 * Lists the states a banner passes through, from loading and ready to shown, clicked and expanded.
 * Only Error carries data, an AdError.
 */
package io.cloudx.sdk.internal.ads.banner

import io.cloudx.sdk.AdError

sealed class BannerState {
    object Loading : BannerState()
    object Ready : BannerState()
    data class Error(val error: AdError) : BannerState()
    object Idle : BannerState()
    object Hidden : BannerState()
    object Shown : BannerState()
    object Clicked : BannerState()
    object Expanded : BannerState()
}
