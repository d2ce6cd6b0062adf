package io.cloudx.sdk.internal.privacy

import android.content.Context
import android.content.SharedPreferences
import io.cloudx.sdk.internal.util.DeviceInfo

/** Reads the IAB TCF keys that a consent tool stores in the default shared preferences. */
internal class DefaultGdprInfo(private val preferences: SharedPreferences) : GdprInfo {

    companion object {
        fun create(context: Context): DefaultGdprInfo = DefaultGdprInfo(DeviceInfo.sharedPreferences(context))
    }

    override fun getGdprConsentString(): String? = preferences.getString("IABTCF_TCString", null)

    // IABTCF_gdprApplies is stored as an int, 1 or 0; absent means unknown.
    override fun gdprApplies(): Boolean? =
        if (preferences.contains("IABTCF_gdprApplies")) preferences.getInt("IABTCF_gdprApplies", 0) == 1 else null
}
