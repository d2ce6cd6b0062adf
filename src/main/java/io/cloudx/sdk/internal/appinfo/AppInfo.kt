package io.cloudx.sdk.internal.appinfo

/**
 * Simple data class representing application information.
 */
internal data class AppInfo(
    val packageName: String,
    val appVersion: String,
    val versionCode: String,
)
