/*
 * Builds the settings preferences from XML and wires each row to its action: the sleep-timer row's
 * callbacks open the minutes dialog and start or cancel SleepTimer, the night-mode list applies
 * the theme, and the location and consent rows start their flows. Between onStart and onStop the
 * fragment listens for shared-preference changes, to refresh the sleep-timer row, and for the
 * location broadcast, to refresh the location summary. Permission results for the location request
 * are forwarded to LocationHelper.
 */
package com.tordato.countryradios.preference

import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.garlano.ituner.AppServices
import com.garlano.ituner.location.LocationHelper
import com.garlano.ituner.preference.NumberPickerPreference
import com.garlano.ituner.utils.NightModeUtils
import com.garlano.ituner.utils.SleepTimer
import com.tordato.countryradios.AppStrings
import com.tordato.countryradios.R
import com.tordato.countryradios.preference.sleeptimer.NumberPickerDialogFragment
import com.tordato.countryradios.preference.sleeptimer.SleepTimerDialogFragment
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreference
import com.tordato.countryradios.screens.datacollection.TopsMenuDialogHelper
import com.tordato.countryradios.usecases.ConsentUseCases

/**
 * The settings screen, the main graph's settings destination (MainNavDirections.actionToSettings):
 * the sleep timer, the night mode, the location and the data-collection consent.
 */
class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Looked up by key on each access, so it is null before the XML is set and whenever the XML
     * has no such row; every caller therefore goes through ?.
     */
    private val sleepTimer: SleepTimerPreference?
        get() = findPreference(getString(R.string.pref_sleep_timer))

    /**
     * Held in a field so that the same instance is registered in onStart and unregistered in
     * onStop.
     */
    private val locationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = showLocation()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)
        sleepTimer?.setListener(object : SleepTimerPreference.Listener {
            override fun onTimeClicked(key: String, value: Int) {
                SleepTimerDialogFragment.newInstance(key, value).show(childFragmentManager, SLEEP_TIMER_DIALOG)
            }

            override fun onTimerStarted(startTime: Long, endTime: Long) {
                SleepTimer.INSTANCE.startSleepTimer(requireContext(), preferenceManager.sharedPreferences!!, endTime)
            }

            override fun onTimerCleared() {
                SleepTimer.INSTANCE.cancelSleepTimer(requireContext(), preferenceManager.sharedPreferences!!)
            }
        })
        findPreference<ListPreference>(getString(R.string.pref_night_mode))?.setOnPreferenceChangeListener { _, value ->
            // AppCompat recreates the open activities in the new theme.
            NightModeUtils.INSTANCE.applyTheme(requireContext(), value as String)
            // Returning true lets the ListPreference store the new value once the theme has been
            // applied.
            true
        }
        findPreference<Preference>(getString(R.string.pref_key_location))?.setOnPreferenceClickListener {
            // The answer comes back through onRequestPermissionsResult under REQUEST_LOCATION.
            LocationHelper.requestFragmentPermissions(this, REQUEST_LOCATION)
            true
        }
        findPreference<Preference>(getString(R.string.pref_key_consent))?.setOnPreferenceClickListener {
            // The data-collection dialog is the consent UI; launchConsentUpdate reports the answer.
            val activity = requireActivity() as AppCompatActivity
            TopsMenuDialogHelper.instance.showTopsMenuDialog(activity)
            ConsentUseCases.launchConsentUpdate(activity, AppServices.instance.consentManager)
            true
        }
        // Fills the location summary once at creation; later refreshes come only from the
        // LOCATION_UPDATED broadcast while the fragment is started.
        showLocation()
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing bundle or argument gives 0, and only positive positions scroll, so position 0
        // never causes a scroll call.
        val scrollTo = arguments?.getInt("scrollTo") ?: 0
        if (scrollTo > 0) listView.scrollToPosition(scrollTo)
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference is NumberPickerPreference) {
            // Number pickers get this app's dialog with this fragment as its target, shown under
            // NUMBER_PICKER_DIALOG; every other preference falls back to the library's own dialog.
            @Suppress("DEPRECATION")
            NumberPickerDialogFragment.newInstance(preference.key).also { it.setTargetFragment(this, 0) }
                .show(parentFragmentManager, NUMBER_PICKER_DIALOG)
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and removing in onStop, in reverse order, keeps both callbacks to the
        // started state, so no row or summary update runs on a stopped fragment.
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        BroadcastHelper.registerReceiver(requireContext(), locationReceiver, LOCATION_UPDATED)
    }

    override fun onStop() {
        BroadcastHelper.unregisterReceiver(requireContext(), locationReceiver)
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        super.onStop()
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        when (key) {
            // A minutes change refreshes the row's shown minutes and writes the stored int back
            // through the number-picker preference, with 15 used when the key holds no value.
            getString(AppStrings.sleepTimerMinutesKey) -> {
                sleepTimer?.reloadMinutes()
                findPreference<NumberPickerPreference>(key)?.persistValue(prefs.getInt(key, 15))
            }
            // A start-time change refreshes only the row's start time; any other key, null
            // included, matches no branch and is ignored.
            getString(AppStrings.sleepTimerStartKey) -> sleepTimer?.reloadStartTime()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are left to the superclass call above.
        if (requestCode == REQUEST_LOCATION) LocationHelper.onRequestPermissionsResult(requireActivity(), permissions, grantResults)
    }

    /**
     * Shows latitude and longitude of LocationHelper's last known location through the formatted
     * summary string, or the none text when no location is known.
     */
    private fun showLocation() {
        val location = LocationHelper.lastKnownLocation
        findPreference<Preference>(getString(R.string.pref_key_location))?.summary =
            if (location == null) getString(R.string.pref_location_summary_none)
            else getString(R.string.pref_location_summary, location.latitude, location.longitude)
    }

    companion object {
        /**
         * The receiver registered in onStart listens for exactly this action string.
         */
        const val LOCATION_UPDATED = "com.garlano.mytuner.location.LOCATION_UPDATED"
        private const val REQUEST_LOCATION = 4711
        private const val SLEEP_TIMER_DIALOG = "SleepTimerDialog"
        /**
         * The same tag PreferenceFragmentCompat uses for its own preference dialogs.
         */
        private const val NUMBER_PICKER_DIALOG = "androidx.preference.PreferenceFragment.DIALOG"
    }
}
