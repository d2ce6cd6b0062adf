/*
 * Opens the settings the way the toolbar does, from MainActivity through the nav graph's settings
 * action, then checks four entries. The sleep timer writes pref_sleep_timer_end and notification
 * 3, and a second toggle clears both. The night mode choice changes AppCompat's default. The
 * location entry stores a last known location and broadcasts it once, or stores only the check
 * time when permission is denied. The consent entry opens a dialog whose positive answer sets
 * consent. Before each test, the host components come up and a Picasso singleton is installed.
 */
package com.tordato.countryradios.preference

import android.Manifest
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import com.garlano.ituner.location.LocationHelper
import com.squareup.picasso.Picasso
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.MainNavDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.datacollection.TopsMenuDialogHelper
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.tordato.countryradios.AppStart
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication() as CountryRadiosApplication
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun picasso() {
        AppStart.hostComponents()
        // Picasso's setSingletonInstance throws if a singleton is already set, so runCatching lets
        // this run when one exists.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(app).build()) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main screen, then the settings as the toolbar's settings action opens them. */
    private fun openSettings(): SettingsFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val host = main.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment
        host.navController.navigate(MainNavDirections.actionToSettings())
        idle()
        return host.childFragmentManager.primaryNavigationFragment as SettingsFragment
    }

    @Test
    fun theSleepTimerRunsFifteenMinutesAndCancels() {
        val settings = openSettings()
        val notifications = app.getSystemService(NotificationManager::class.java)
        val row = settings.requireView()

        // The timer row starts at fifteen minutes, shown as "15:00".
        assertEquals("15:00", row.findViewById<TextView>(R.id.timeText)!!.text)
        // The first toggle starts the timer: the stop label shows, an end time is stored and
        // notification 3 goes up.
        row.findViewById<View>(R.id.toggleButton)!!.performClick()
        idle()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.stopText)!!.visibility)
        assertTrue(prefs.getLong("pref_sleep_timer_end", 0L) > 0L)
        assertNotNull(shadowOf(notifications).getNotification(3))

        row.findViewById<View>(R.id.toggleButton)!!.performClick()
        idle()
        // The default is -1, so reading 0 proves the cancel wrote 0 and did not remove the key.
        assertEquals(0L, prefs.getLong("pref_sleep_timer_end", -1L))
        assertNull(shadowOf(notifications).getNotification(3))
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.stopText)!!.visibility)
    }

    @Test
    fun theNightModeChoiceApplies() {
        val settings = openSettings()
        val nightMode = settings.findPreference<ListPreference>("pref_night_mode")!!

        // callChangeListener returns true only if the listener accepts "no"; the value is set
        // after that, as a user's choice would be.
        assertTrue(nightMode.callChangeListener("no"))
        nightMode.value = "no"
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals("no", prefs.getString("pref_night_mode", null))
    }

    @Test
    fun theLocationIsStoredAndBroadcastOnce() {
        // Granting the permission and enabling GPS with a known fix lets the entry read a location
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 14.6349
            longitude = -90.5069
            time = 1000L
        })
        var broadcasts = 0
        ContextCompat.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts++
            }
        }, IntentFilter(SettingsFragment.LOCATION_UPDATED), ContextCompat.RECEIVER_NOT_EXPORTED)
        val settings = openSettings()

        settings.findPreference<androidx.preference.Preference>("pref_key_location")!!.performClick()
        // Waits up to 250 rounds of 20 ms, about five seconds, for the first LOCATION_UPDATED
        // broadcast.
        for (i in 0 until 250) {
            idle()
            if (broadcasts > 0) break
            Thread.sleep(20)
        }
        // Waits a little more and idles again, so a second broadcast would be counted and the
        // check for exactly one would fail.
        Thread.sleep(100)
        idle()
        assertEquals(14.6349, LocationHelper.lastKnownLocation!!.latitude, 1e-9)
        assertEquals(1, broadcasts)
        // The summary shows the stored coordinates, as in "Location: 14.6349, -90.5069".
        assertEquals("Location: 14.6349, -90.5069", settings.findPreference<androidx.preference.Preference>("pref_key_location")!!.summary)
    }

    @Test
    fun aDeniedPermissionStoresNothing() {
        val settings = openSettings()
        val activity = settings.requireActivity()

        settings.findPreference<androidx.preference.Preference>("pref_key_location")!!.performClick()
        idle()
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the recorded request with PERMISSION_DENIED in each of two entries.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        Thread.sleep(200)
        idle()
        assertNull(LocationHelper.lastKnownLocation)
        // A denial stores no location but still stamps the time of the permission check.
        assertTrue(prefs.getLong("pref_key_location_permission_last_check", 0L) > 0L)
    }

    @Test
    fun theConsentEntryAsksForConsentAndRecordsTheAnswer() {
        // A returning user: the main screen no longer asks by itself.
        TopsMenuDialogHelper.instance.markTopsMenuDisplayed(app)
        val settings = openSettings()
        assertNull(ShadowDialog.getLatestDialog())

        settings.findPreference<androidx.preference.Preference>("pref_key_consent")!!.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(app.consentManager.isConsentGiven())
    }
}
