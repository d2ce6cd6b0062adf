/*
 * Gathers app, device, advertising-ID and adapter data from the providers and builds one
 * ConfigRequest from them. Each source is a defaulted parameter, so callers and tests can inject
 * their own.
 */
package io.cloudx.sdk.internal.config

import android.content.Context
import io.cloudx.sdk.internal.advertisingid.AdvertisingIdProvider
import io.cloudx.sdk.internal.appinfo.AppInfoProvider
import io.cloudx.sdk.internal.deviceinfo.DeviceInfo2
import io.cloudx.sdk.internal.deviceinfo.DeviceInfoProvider
import io.cloudx.sdk.internal.initialization.AdapterMetadataResolver

/**
 * This function is suspend because fetchAdvertisingId is awaited. The sdkVersion default is sent
 * as-is unless a caller overrides it.
 */
internal suspend fun buildConfigRequest(
    context: Context,
    pluginVersion: String? = null,
    sdkVersion: String = "3.2.0",
    appInfoProvider: AppInfoProvider = AppInfoProvider.get(context),
    deviceInfoProvider: DeviceInfo2 = DeviceInfo2.get(context),
    advertisingIdProvider: AdvertisingIdProvider = AdvertisingIdProvider.getInstance(context),
    deviceInfoSource: DeviceInfoProvider = DeviceInfoProvider.get(context),
    initialization: AdapterMetadataResolver = AdapterMetadataResolver(),
): ConfigRequest {
    val appInfo = appInfoProvider.resolveAppInfo()
    val deviceInfo = deviceInfoProvider.deviceInfo
    val advertisingId = advertisingIdProvider.fetchAdvertisingId()
    // androidId is read even when limit ad tracking is on, but in that case it is left out of the
    // request.
    val vendorId = deviceInfoSource.androidId

    // When limit ad tracking is enabled, ifv is null and dnt is true. When it is disabled, the
    // androidId is sent as ifv and dnt is false.
    return ConfigRequest(
        bundle = appInfo.packageName,
        os = deviceInfo.os,
        osVersion = deviceInfo.osVersion,
        deviceModel = deviceInfo.model,
        deviceManufacturer = deviceInfo.manufacturer,
        sdkVersion = sdkVersion,
        pluginVersion = pluginVersion,
        advertisingId = advertisingId.advertisingId,
        ifv = if (advertisingId.isLimitAdTrackingEnabled) null else vendorId,
        dnt = advertisingId.isLimitAdTrackingEnabled,
        adapterMetadata = initialization.resolveAdapters(),
    )
}
