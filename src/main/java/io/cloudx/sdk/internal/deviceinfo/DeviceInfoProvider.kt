package io.cloudx.sdk.internal.deviceinfo

import android.content.Context
import android.provider.Settings

/**
 * Provides lazy access to Android ID device identifier.
 *
 * Fetches the Android ID once and caches it for subsequent calls.
 */
class DeviceInfoProvider private constructor(private val context: Context) {

    /**
     * Gets the Android ID (cached after first call).
     * Returns empty string if not available.
     */
    val androidId: String by lazy {
        // This is read once, on first access. A null from Settings becomes "", so the property is
        // never null.
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    companion object Factory {

        /**
         * The constructor is private, so instances come only from this holder.
         */
        private val holder = io.cloudx.sdk.internal.util.SingletonProvider { context ->
            DeviceInfoProvider(context)
        }

        /**
         * Gets or creates a singleton DeviceInfoProvider.
         *
         * This is the recommended way to get a DeviceInfoProvider.
         *
         * @param context Application or Activity context
         * @return Singleton DeviceInfoProvider instance
         */
        fun get(context: Context): DeviceInfoProvider {
            return holder.get(context)
        }
    }
}
