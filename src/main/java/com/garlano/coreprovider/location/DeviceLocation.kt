package com.garlano.coreprovider.location

/** A position fix in degrees. */
data class DeviceLocation(val latitude: Double, val longitude: Double)
