package com.garlano.coreprovider.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * The device's position from the platform's location service: the newest last-known fix of its
 * providers, or a fresh fix within a time limit. Callers hold the location permission; without it
 * the result is a failure.
 */
class LocationProvider private constructor(private val locationManager: LocationManager) {

    @SuppressLint("MissingPermission")
    suspend fun getLastLocation(): Result<DeviceLocation> = runCatching {
        val newest = locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
            ?: throw IllegalStateException("No last known location")
        newest.toDevice()
    }

    /** A fresh fix (API 30+) within expirationMillis, else the last known one. */
    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(expirationMillis: Long): Result<DeviceLocation> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val fresh = runCatching {
                val provider = locationManager.getProviders(true).firstOrNull() ?: return@runCatching null
                withTimeoutOrNull(expirationMillis) {
                    suspendCancellableCoroutine<Location?> { cont ->
                        val signal = CancellationSignal()
                        cont.invokeOnCancellation { signal.cancel() }
                        locationManager.getCurrentLocation(provider, signal, Runnable::run) { cont.resume(it) }
                    }
                }
            }
            if (fresh.isFailure) return Result.failure(fresh.exceptionOrNull()!!)
            fresh.getOrNull()?.let { return Result.success(it.toDevice()) }
        }
        return getLastLocation()
    }

    private fun Location.toDevice() = DeviceLocation(latitude, longitude)

    companion object {
        fun fromContext(context: Context) =
            LocationProvider(context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    }
}
