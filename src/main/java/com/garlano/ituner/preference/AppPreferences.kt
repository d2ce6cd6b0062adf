package com.garlano.ituner.preference

import android.content.Context
import com.garlano.ituner.AppServices
import com.garlano.mytuner.dataprovider.db.objects.UserLocation
import org.json.JSONObject

/**
 * The app's build-time settings (the JSON object of the preference_config string) kept in their
 * own preferences file.
 */
object AppPreferences {
    private const val PREFS_NAME = "app_preferences"
    private const val KEY_COUNTRY = "country"

    private val prefs get() = AppServices.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Stores every entry of the JSON object as a string; an invalid text throws JSONException. */
    fun applyConfig(config: String) {
        val json = JSONObject(config)
        val editor = prefs.edit()
        for (key in json.keys()) editor.putString(key, json.get(key).toString())
        editor.apply()
    }

    /** ISO country code of the app's country, "" when none is configured. */
    fun getCountry(): String = prefs.getString(KEY_COUNTRY, "") ?: ""

    fun getLocation(): UserLocation = UserLocation(getCountry())
}
