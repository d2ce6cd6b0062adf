/*
 * Supplies a user agent string, preferring the WebView default and falling back to a browser-style
 * string built from device info when that lookup throws. The value is worked out once, on first
 * request, and then reused. Instances are obtained through the companion's SingletonProvider.
 */
package io.cloudx.sdk.internal.httpclient

import android.content.Context
import android.webkit.WebSettings
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.deviceinfo.DeviceInfo2
import io.cloudx.sdk.internal.util.SingletonProvider

class UserAgentProvider
private constructor(
    private val context: Context,
    private val deviceInfo: DeviceInfo2,
) {
    private val logger = Logger.instance.buildTagOnly("UserAgentProvider")

    // Computed on the first getUserAgent call and reused afterward. Any exception from the WebView
    // lookup is logged and replaced by the fallback, so callers never see it.
    private val cachedUserAgent by lazy {
        try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            logger.error("Failed to get WebView user agent, using fallback", e)
            buildFallbackUserAgent()
        }
    }

    fun getUserAgent(): String = cachedUserAgent

    private fun buildFallbackUserAgent(): String {
        val deviceInfo = deviceInfo.info()

        val androidVersion = deviceInfo.osVersion.takeIf { it.isNotBlank() } ?: "10"
        val deviceModel = deviceInfo.model.takeIf { it.isNotBlank() } ?: "Android"
        val deviceType = if (deviceInfo.isTablet) "" else "Mobile "

        return "Mozilla/5.0 (Linux; Android $androidVersion; $deviceModel) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/131.0.0.0 ${deviceType}Safari/537.36"
    }

    companion object {
        private val holder = SingletonProvider { context -> create(context) }

        fun get(context: Context): UserAgentProvider {
            return holder.get(context)
        }

        private fun create(context: Context): UserAgentProvider {
            return UserAgentProvider(
                context = context,
                deviceInfo = DeviceInfo2.get(context)
            )
        }
    }
}
