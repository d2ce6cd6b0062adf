package com.garlano.ituner.application

import com.garlano.coreprovider.preferences.PremiumPreferences
import com.garlano.ituner.AppServices

/** The running app's identity and build-wide flags. */
object AppConfig {
    /** The app's codename at the radio API, e.g. "com.tordato.radios.gt". */
    fun getAppId(): String = AppServices.instance.getAppId()

    fun isPremium(): Boolean = PremiumPreferences(AppServices.instance).isPremium()
}
