/*
 * Supplies the device position as a LocationSnapshot. getInstance keeps the first context given
 * and its LocationManager. register subscribes a DataRepository to passive updates at the
 * configured interval. getLocationSnapshot prefers lastLocation, which this object only reads, and
 * otherwise takes the newest last-known fix across the enabled providers. Without a context or a
 * location permission, neither register nor that fallback yields anything.
 */
package sdk.network.repository.collectors.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import sdk.data.model.location.LocationSnapshot
import sdk.network.DataRepository

/**
 * The device position, from location updates when the app holds a location permission, else from
 * the providers' last known fix.
 */
object LocationCollector {
    private var appContext: Context? = null
    private var locationManager: LocationManager? = null
    @JvmField @Volatile var lastLocation: Location? = null

    fun getInstance(context: Context): LocationCollector {
        // Only the first call stores a context; contexts given later are ignored.
        if (appContext == null) {
            appContext = context.applicationContext
            locationManager = context.applicationContext.getSystemService(LocationManager::class.java)
        }
        return this
    }

    private fun permitted(): Boolean {
        val ctx = appContext ?: return false
        // Either the fine or the coarse permission is enough.
        return ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /** Has [repository] receive passive location updates at the interval of its location config. */
    @SuppressLint("MissingPermission")
    fun register(repository: DataRepository) {
        val manager = locationManager ?: return
        if (!permitted()) return
        // With no location config, the interval is 900,000 ms, the same 15 minutes as the
        // LocationConfig default.
        val interval = DataRepository.locationConfig?.updateIntervalMillis ?: 15 * 60 * 1000L
        try {
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, interval, 0f, repository, Looper.getMainLooper())
        } catch (e: Exception) {
            // a provider that is missing leaves only the last known fix
        }
    }

    @SuppressLint("MissingPermission")
    fun getLocationSnapshot(): LocationSnapshot? {
        val location = lastLocation ?: run {
            val manager = locationManager ?: return null
            if (!permitted()) return null
            // Only enabled providers are asked, and a provider that throws is skipped. The newest
            // fix wins: a fix at time 1,000 loses to one at time 2,000.
            manager.getProviders(true).mapNotNull {
                try { manager.getLastKnownLocation(it) } catch (e: Exception) { null }
            }.maxByOrNull { it.time }
        } ?: return null
        return LocationSnapshot(
            location.latitude, location.longitude,
            if (location.hasAccuracy()) location.accuracy else null,
            location.provider, location.time
        )
    }
}
