/*
 * Gathers hardware, OS, locale, carrier and screen facts into a single DeviceInfo the first time
 * they are asked for. Later reads return that same object, and instances are handed out through
 * the companion's SingletonProvider.
 */
package io.cloudx.sdk.internal.deviceinfo

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.telephony.TelephonyManager
import io.cloudx.sdk.internal.util.SingletonProvider
import java.util.Locale

/**
 * Reads the device's facts once and holds them as a DeviceInfo.
 */
class DeviceInfo2 private constructor(private val context: Context) {

    /**
     * lazy computes the value once, under its default synchronized mode, so later locale or
     * carrier changes are not reflected. isTablet is true for the LARGE and XLARGE size classes.
     * The carrier is "" when no TelephonyManager is available.
     */
    val deviceInfo: DeviceInfo by lazy {
        val configuration = context.resources.configuration
        DeviceInfo(
            manufacturer = Build.MANUFACTURER ?: "",
            model = Build.MODEL ?: "",
            hwVersion = Build.HARDWARE ?: "",
            isTablet = (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE,
            os = "android",
            osVersion = Build.VERSION.RELEASE ?: "",
            apiLevel = Build.VERSION.SDK_INT,
            language = Locale.getDefault().language,
            mobileCarrier = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
                ?.networkOperatorName ?: "",
            screenDensity = context.resources.displayMetrics.density,
        )
    }

    fun get(): DeviceInfo = deviceInfo

    /**
     * Returns the same cached object as get().
     */
    fun info(): DeviceInfo = deviceInfo

    companion object {
        private val holder = SingletonProvider { context -> DeviceInfo2(context) }

        fun get(context: Context): DeviceInfo2 = holder.get(context)
    }
}
