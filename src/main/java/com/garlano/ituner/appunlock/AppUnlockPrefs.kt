/*
 * Stores an unlock flag under one preference key: isUnlocked reads it with false as the default,
 * unlock sets it and lock clears it.
 */
package com.garlano.ituner.appunlock

import android.app.Application
import android.os.Build
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import java.util.Locale

class AppUnlockPrefs(private val application: Application) : AppUnlockStore {
    override val isUnlocked: Boolean
        get() = PreferenceHelper.getBoolean(application, R.string.pref_key_applock_unlocked, false)

    override fun unlock() {
        PreferenceHelper.putBoolean(application, R.string.pref_key_applock_unlocked, true)
    }

    override fun lock() {
        // On Huawei devices the unlocked state is kept
        if (Build.MANUFACTURER.lowercase(Locale.ENGLISH) == "huawei") {
            return
        }

        PreferenceHelper.putBoolean(application, R.string.pref_key_applock_unlocked, false)
    }
}
