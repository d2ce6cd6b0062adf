/*
 * Holds app and device facts for telemetry and turns them into a JSON object. The companion's
 * create builds an instance from app, device and geo info plus caller-supplied values. It fixes
 * the OS to "Android", joins manufacturer and model with a space for the device name, and maps the
 * tablet flag to "tablet" or "phone". toJson always writes the non-optional identity fields and
 * leaves out optional or unset ones, so a receiver sees a missing key instead of an empty value.
 */
package io.cloudx.sdk.internal.telemetry

import org.json.JSONObject

/**
 * SDK context information sent with telemetry.
 * Contains static device and app information that doesn't change during a session.
 */
internal data class TelemetrySdkContext(
    val appBundle: String,
    val appVersion: String,
    val appBuildNumber: String,
    val sdkVersion: String,
    val pluginVersion: String?,
    val deviceOS: String,
    val deviceCountry: String?,
    val deviceName: String,
    val deviceType: String,
    val osVersion: String,
    val deviceIFA: String,
    val deviceIFV: String?,
    val deviceLanguage: String?,
    val screenScale: Float,
    val isVirtualDevice: Boolean,
    val androidApiLevel: Int,
    val appDistribution: String?
) {
    /**
     * Converts this context to a JSON object.
     */
    internal fun toJson(): JSONObject = JSONObject().apply {
        put("appBundle", appBundle)
        // appVersion and appBuildNumber are non-null but may be blank; "" or "  " produces no key
        // at all.
        if (appVersion.isNotBlank()) put("appVersion", appVersion)
        if (appBuildNumber.isNotBlank()) put("appBuildNumber", appBuildNumber)
        put("sdkVersion", sdkVersion)
        if (!pluginVersion.isNullOrBlank()) put("pluginVersion", pluginVersion)
        put("deviceOS", deviceOS)
        if (!deviceCountry.isNullOrBlank()) put("deviceCountry", deviceCountry)
        put("deviceName", deviceName)
        put("deviceType", deviceType)
        put("osVersion", osVersion)
        // deviceIFA is written even when blank, unlike the optional fields around it.
        put("deviceIFA", deviceIFA)
        if (!deviceIFV.isNullOrBlank()) put("deviceIFV", deviceIFV)
        if (!deviceLanguage.isNullOrBlank()) put("deviceLanguage", deviceLanguage)
        // A scale of 0 or below counts as unset and is skipped; for example, 2.75 is written but
        // 0.0 is not.
        if (screenScale > 0) put("screenScale", screenScale)
        put("isVirtualDevice", isVirtualDevice)
        // An API level of 0 is treated as unknown and omitted.
        if (androidApiLevel > 0) put("androidApiLevel", androidApiLevel)
        if (!appDistribution.isNullOrBlank()) put("appDistribution", appDistribution)
    }

    /**
     * create copies geoInfo.countryIso3 as deviceCountry, so a null or blank country is later
     * dropped by toJson.
     */
    companion object {
        /**
         * Creates TelemetrySdkContext from existing SDK data classes.
         */
        internal fun create(
            appInfo: io.cloudx.sdk.internal.appinfo.AppInfo,
            deviceInfo: io.cloudx.sdk.internal.deviceinfo.DeviceInfo,
            geoInfo: io.cloudx.sdk.internal.geo.GeoInfo,
            deviceIfa: String,
            sdkVersion: String,
            pluginVersion: String?,
            deviceIfv: String?,
            isVirtualDevice: Boolean,
            appDistribution: String?
        ): TelemetrySdkContext = TelemetrySdkContext(
            appBundle = appInfo.packageName,
            appVersion = appInfo.appVersion,
            appBuildNumber = appInfo.versionCode,
            sdkVersion = sdkVersion,
            pluginVersion = pluginVersion,
            deviceOS = "Android",
            deviceCountry = geoInfo.countryIso3,
            deviceName = "${deviceInfo.manufacturer} ${deviceInfo.model}",
            deviceType = if (deviceInfo.isTablet) "tablet" else "phone",
            osVersion = deviceInfo.osVersion,
            deviceIFA = deviceIfa,
            deviceIFV = deviceIfv,
            deviceLanguage = deviceInfo.language,
            screenScale = deviceInfo.screenDensity,
            isVirtualDevice = isVirtualDevice,
            androidApiLevel = deviceInfo.apiLevel,
            appDistribution = appDistribution
        )
    }
}
