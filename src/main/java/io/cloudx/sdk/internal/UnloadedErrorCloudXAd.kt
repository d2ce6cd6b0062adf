/*
 * An AdInfo value for an ad that failed to load for an unspecified reason. Format, unit id and
 * placement are required, while network name, network placement and revenue fall back to defaults
 * when not given.
 */
package io.cloudx.sdk.internal

import io.cloudx.sdk.AdFormat
import io.cloudx.sdk.AdInfo
import io.cloudx.sdk.NativeAd

// To use in case of a generic/unspecified ad load error.
data class UnloadedErrorCloudXAd(
    @JvmField val adFormat: AdFormat,
    @JvmField val adUnitId: String,
    @JvmField val placement: String?,

    @JvmField val networkName: String = "",
    @JvmField val networkPlacement: String? = null,
    @JvmField val revenue: Double = 0.0
) : AdInfo {
    override fun getAdFormat(): AdFormat = adFormat

    override fun getAdUnitId(): String = adUnitId

    override fun getPlacement(): String? = placement

    override fun getNetworkName(): String = networkName

    override fun getNetworkPlacement(): String? = networkPlacement

    override fun getRevenue(): Double = revenue

    /**
     * Native ad lookup goes to AdInfo's shared default instead of a stored field.
     */
    override fun getNativeAd(): NativeAd? = AdInfo.AdInfoDefaults.defaultNativeAd(this)
}
