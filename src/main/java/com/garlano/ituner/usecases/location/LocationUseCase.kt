package com.garlano.ituner.usecases.location

import com.garlano.ituner.preference.AppPreferences
import com.garlano.mytuner.dataprovider.db.objects.UserLocation

/** Where the user is taken to be: the app's configured country. */
object LocationUseCase {
    fun countryCode(): String = AppPreferences.getCountry()

    fun currentLocation(): UserLocation = AppPreferences.getLocation()
}
