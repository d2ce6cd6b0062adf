package com.garlano.mytuner.dataprovider.db.objects

/** Where the user is: an ISO country code. */
data class UserLocation(val countryCode: String)
