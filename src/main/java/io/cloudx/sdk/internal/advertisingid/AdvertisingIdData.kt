package io.cloudx.sdk.internal.advertisingid

/**
 * Simple data class to hold advertising ID information
 */
internal data class AdvertisingIdData(
    val advertisingId: String,
    val isLimitAdTrackingEnabled: Boolean
)
