/*
 * Translates the SDK's ad format into a Unity Ads format by matching on its name.
 */
package io.cloudx.adapter.unityads

import com.unity3d.ads.AdFormat
import io.cloudx.sdk.AdFormat as AdFormat2

internal fun AdFormat2.toAdFormat(): AdFormat = resolveAdFormat(this)

internal fun resolveAdFormat(adFormat: AdFormat2): AdFormat = when (adFormat.name) {
    AdFormat2.Companion.banner.name -> AdFormat.BANNER
    // Mrec has no Unity format of its own, so it is requested as a banner.
    AdFormat2.Companion.mrec.name -> AdFormat.BANNER
    AdFormat2.Companion.interstitial.name -> AdFormat.INTERSTITIAL
    AdFormat2.Companion.rewarded.name -> AdFormat.REWARDED
    else -> AdFormat.UNSPECIFIED
}
