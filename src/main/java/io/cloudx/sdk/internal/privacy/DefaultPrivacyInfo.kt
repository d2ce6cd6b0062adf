package io.cloudx.sdk.internal.privacy

import android.content.Context
import android.content.SharedPreferences
import io.cloudx.sdk.internal.util.DeviceInfo

/** Reads the IAB US Privacy string that a consent tool stores in the default shared preferences. */
internal class DefaultPrivacyInfo(private val preferences: SharedPreferences) : PrivacyInfo {

    companion object {
        fun create(context: Context): DefaultPrivacyInfo = DefaultPrivacyInfo(DeviceInfo.sharedPreferences(context))
    }

    override fun getPrivacyString(): String? = preferences.getString("IABUSPrivacy_String", null)
}
