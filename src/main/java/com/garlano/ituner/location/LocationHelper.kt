/*
 * Keeps the device location as latitude and longitude strings in shared preferences and ties
 * permission requests to location fetches. The request helpers fetch at once when coarse or fine
 * permission is already held, and otherwise ask for both. onRequestPermissionsResult records when
 * an answer came and fetches on a grant. Fetches go through LocationProvider, and saveAndBroadcast
 * writes the GPS keys and then sends a LOCATION_UPDATED broadcast. The getters read those keys
 * back, preferring GPS over network values.
 */
package com.garlano.ituner.location

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.garlano.coreprovider.location.DeviceLocation
import com.garlano.coreprovider.location.LocationProvider
import com.garlano.ituner.AppServices
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

object LocationHelper {
    private val LOCATION_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * GPS keys win whenever both are stored; the network keys are read only when a GPS coordinate
     * is missing or unparsable.
     */
    @JvmStatic
    val lastKnownLocation: LocationInfo?
        get() = gpsLocation ?: networkLocation

    @JvmStatic
    val gpsLocation: LocationInfo?
        get() = try {
            // A missing half gives null rather than a partial location, and a non-numeric string
            // is caught below and also gives null.
            val lat = PreferenceHelper.getString(application, R.string.pref_key_gps_latitude, null)
            val lon = PreferenceHelper.getString(application, R.string.pref_key_gps_longitude, null)
            if (lat != null && lon != null) {
                LocationInfo(lat.toDouble(), lon.toDouble(), LocationInfo.Source.GPS)
            } else {
                null
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            null
        }

    @JvmStatic
    val networkLocation: LocationInfo?
        get() = try {
            val lat = PreferenceHelper.getString(application, R.string.pref_key_network_latitude, null) ?: return null
            val lon = PreferenceHelper.getString(application, R.string.pref_key_network_longitude, null) ?: return null
            // Nothing in this object writes the network keys; they are only read here.
            LocationInfo(lat.toDouble(), lon.toDouble(), LocationInfo.Source.NETWORK_IP)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            null
        }

    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean {
        // Either permission counts, so an app holding only coarse location is treated as
        // permitted.
        return LOCATION_PERMISSIONS.any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    @JvmStatic
    fun shouldShowPermissionRationale(activity: Activity): Boolean {
        // Once either permission is held no rationale is needed, so this returns false whatever
        // the platform would say.
        return !hasLocationPermission(activity) && LOCATION_PERMISSIONS.any {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The received flag records whether the result mentions any location permission at all;
        // the granted flag records whether any of them was granted.
        var permissionsCheckedReceived = false
        var permissionGranted = false

        for (permission in LOCATION_PERMISSIONS) {
            val permissionIndex = permissions.indexOf(permission)
            permissionsCheckedReceived = permissionsCheckedReceived || permissionIndex != -1
            // indexOf gives -1 for a permission absent from the result, and the && short-circuit
            // keeps grantResults from being indexed with it. Example: permissions [FINE] with
            // grants [GRANTED] misses on the COARSE pass, then sets both flags on the FINE pass
            // and breaks.
            permissionGranted = permissionGranted || permissionIndex != -1 && grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED
            if (permissionGranted) {
                break
            }
        }

        // A result for unrelated permissions leaves the check time unchanged; a denial still
        // records it but fetches nothing.
        if (permissionsCheckedReceived) {

            saveLastCheckTime()
            if (permissionGranted) {
                fetchLocationAsync(activity)
            }
        }
    }

    fun saveAndBroadcast(context: Context, location: DeviceLocation) {
        PreferenceHelper.edit(context) { editor ->
            writeLocation(context, location, editor)
        }
        // The broadcast is sent only after the edit block has written the coordinates.
        BroadcastHelper.sendBroadcast(context, "com.garlano.mytuner.location.LOCATION_UPDATED")
    }

    fun writeLocation(context: Context, location: DeviceLocation, editor: SharedPreferences.Editor) {
        editor.putString(
            context.getString(R.string.pref_key_gps_latitude),
            location.latitude.toString()
        )
        editor.putString(
            context.getString(R.string.pref_key_gps_longitude),
            location.longitude.toString()
        )
    }


    @JvmStatic
    fun requestActivityPermissions(activity: Activity, requestCode: Int) {
        // With permission already held the location is fetched straight away; otherwise the system
        // dialog is shown and its answer comes back tagged with requestCode, ready for
        // onRequestPermissionsResult.
        if (hasLocationPermission(activity)) {
            fetchLocationAsync(activity)
        } else {
            ActivityCompat.requestPermissions(
                activity,
                LOCATION_PERMISSIONS,
                requestCode
            )
        }
    }

    @JvmStatic
    fun requestFragmentPermissions(fragment: Fragment, requestCode: Int) {
        // requireContext throws if the fragment is not attached, and the request goes through the
        // fragment so that its own result callback receives the answer.
        val context = fragment.requireContext()
        if (hasLocationPermission(context)) {
            fetchLocationAsync(context)
        } else {
            fragment.requestPermissions(
                LOCATION_PERMISSIONS,
                requestCode
            )
        }
    }

    private val application: Application
        get() = AppServices.instance

    /**
     * Runs detached from the caller: the last known location is read on the IO dispatcher, and a
     * failed or empty result saves nothing.
     */
    private fun fetchLocationAsync(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            val fusedLocationClient = LocationProvider.fromContext(context)
            val result = fusedLocationClient.getLastLocation()
            result.getOrNull()?.let { location ->
                saveAndBroadcast(context, location)
            }
        }
    }

    /**
     * Suspends until the provider answers, with expirationMillis passed through to
     * getCurrentLocation. A failure is logged, and a null or failed result leaves the stored
     * coordinates as they were, while a success is written and broadcast on the IO dispatcher.
     */
    suspend fun fetchLocation(context: Context, expirationMillis: Long) {
        val fusedLocationClient = LocationProvider.fromContext(context)
        val locationResult = fusedLocationClient.getCurrentLocation(expirationMillis)
        if (locationResult.isFailure) {
            Timber.e("Error getting current location")
        }
        val location = locationResult.getOrNull() ?: return
        withContext(Dispatchers.IO) {
            saveAndBroadcast(context, location)
        }
    }

    /**
     * Stored as epoch milliseconds.
     */
    private fun saveLastCheckTime() {
        PreferenceHelper.putLong(
            application, R.string.pref_key_location_permission_last_check,
            System.currentTimeMillis()
        )
    }
}
