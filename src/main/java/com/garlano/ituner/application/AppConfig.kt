package com.garlano.ituner.application

import com.garlano.coreprovider.preferences.PremiumPreferences
import com.garlano.ituner.AppServices

/** The running app's configuration: its id and whether the user has premium. */
object AppConfig {
    @JvmStatic
    fun getAppId(): String = AppServices.instance.getAppId()

    @JvmStatic
    fun isPremium(): Boolean = PremiumPreferences(AppServices.instance).isPremium()
}
