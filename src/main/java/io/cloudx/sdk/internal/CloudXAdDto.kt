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
	override val adFormat: AdFormat,
	override val adUnitId: String,
	override val placement: String?,
	override val networkName: String,
	override val networkPlacement: String?,
	override val revenue: Double,
	override val nativeAd: NativeAd? = null,
) : AdInfo
