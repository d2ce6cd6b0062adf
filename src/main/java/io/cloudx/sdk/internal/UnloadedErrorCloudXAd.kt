package io.cloudx.sdk.internal

import io.cloudx.sdk.AdFormat
import io.cloudx.sdk.AdInfo

// To use in case of a generic/unspecified ad load error.
data class UnloadedErrorCloudXAd(
    override val adFormat: AdFormat,
    override val adUnitId: String,
    override val placement: String?,

    override val networkName: String = "",
    override val networkPlacement: String? = null,
    override val revenue: Double = 0.0
) : AdInfo
