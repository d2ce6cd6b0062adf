package io.cloudx.sdk.internal

import io.cloudx.sdk.AdFormat
import io.cloudx.sdk.AdInfo
import io.cloudx.sdk.NativeAd

/**
 * Internal data transfer object for [AdInfo] implementation.
 * Used to carry ad information throughout the SDK lifecycle.
 *
 * @property revenue The revenue reported for this ad.
 */
internal data class CloudXAdDto(
	@JvmField val adFormat: AdFormat,
	@JvmField val adUnitId: String,
	@JvmField val placement: String?,
	@JvmField val networkName: String,
	@JvmField val networkPlacement: String?,
	@JvmField val revenue: Double,
	@JvmField val nativeAd: NativeAd? = null,
) : AdInfo {
    override fun getAdFormat(): AdFormat = adFormat

    override fun getAdUnitId(): String = adUnitId

    override fun getPlacement(): String? = placement

    override fun getNetworkName(): String = networkName

    override fun getNetworkPlacement(): String? = networkPlacement

    override fun getRevenue(): Double = revenue

    override fun getNativeAd(): NativeAd? = nativeAd
}
