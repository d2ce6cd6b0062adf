/*
 * Shows a sleep-timer row in a preference screen. The row has a time text with the timer length, a
 * toggle button that starts or stops the timer, and a line with the clock time at which the timer
 * stops. State lives in timerMinutes, timerActive and startTime: it is loaded from shared
 * preferences when the preference is attached, drawn by onBindViewHolder and written back by
 * saveState, and a timer counts as running whenever its start time is above 0. Clicks go to the
 * Listener given to setListener. setTimerEnabled, reloadMinutes and reloadStartTime do nothing
 * until the row has been bound.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.edit
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import com.garlano.ituner.utils.TimeUtils
import com.tordato.countryradios.AppStrings
import com.tordato.countryradios.DrawableIds
import com.tordato.countryradios.LayoutIds
import com.tordato.countryradios.databinding.SleepTimerPreferenceBinding
import java.text.DateFormat
import java.util.Date

class SleepTimerPreference(context: Context, attrs: AttributeSet) :
    Preference(context, attrs) {

    private var binding: SleepTimerPreferenceBinding? = null

    private fun hasBinding(): Boolean {
        return binding != null
    }

    private fun prefKeyString(keyId: Int): String {
        return context.getString(keyId)
    }

    /**
     * Timer length in minutes; loadState falls back to 15 when nothing is stored.
     */
    var timerMinutes = 0
    var timerActive = false
    /**
     * Start time in epoch milliseconds taken from now(); 0 means no timer is running.
     */
    var startTime = 0L

    private fun loadState() {
        // sharedPreferences is only available once the preference is attached, which is why
        // loadState runs from onAttachedToHierarchy after super.
        with(sharedPreferences!!) {
            timerMinutes = getInt(prefKeyString(AppStrings.sleepTimerMinutesKey), 15)
            startTime = getLong(prefKeyString(SleepTimerKeys.startTimeKey()), 0L)
            // Any stored start above 0 counts as a running timer; the end time is not checked
            // here.
            timerActive = startTime > 0
        }
    }

    private fun saveState() {
        if (!bindingInProgress) {
            sharedPreferences?.let {
                // Only the start time is stored, and a stopped timer is written as 0, which
                // loadState and reloadStartTime read back as inactive.
                val saveStartTime = if (timerActive) startTime else 0L
                it.edit(commit = false) { putLong(prefKeyString(AppStrings.sleepTimerStartKey), saveStartTime) }
            }
        }
    }

    fun updateTimeText() {
        binding!!.timeText.text = TimeUtils.formatSeconds(timerMinutes * 60)
    }

    fun updateStopText() {
        if (!timerActive) {
            binding!!.stopText.visibility = View.INVISIBLE
        } else {
            // The 60000L factor makes the product a Long. Example: a start of 1,000,000 ms with 15
            // minutes gives 1,000,000 + 900,000 = 1,900,000 ms.
            val stopTimeMillis = (startTime + timerMinutes * 60000L)
            val text = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(stopTimeMillis))

            binding!!.stopText.visibility = View.VISIBLE
            binding!!.stopText.text = "Stopping at $text"
        }
    }

    fun updateToggleIcon() {
        binding!!.toggleButton.setImageResource(
            if (timerActive) DrawableIds.icTimerOn else DrawableIds.icTimerOff
        )

        // While the timer runs, the time text is disabled, so its click listener does not fire and
        // the minutes cannot be changed.
        binding!!.timeText.isEnabled = !timerActive
    }

    fun refreshViews() {
        updateToggleIcon()
        updateStopText()
    }

    override fun onAttachedToHierarchy(preferenceManager: PreferenceManager) {
        super.onAttachedToHierarchy(preferenceManager)
        loadState()
    }

    fun setupClickListeners() {
        binding!!.timeText.setOnClickListener { view ->
            val title = view.context.getString(SleepTimerKeys.titleRes())
            listener?.onTimeClicked(title, timerMinutes)
        }
        binding!!.toggleButton.setOnClickListener { view ->
            timerActive = !timerActive

            // Starting stamps the current time; stopping clears it to 0 so it reads as inactive.
            startTime = if (timerActive) now() else 0L

            refreshViews()
            saveState()

            if (timerActive) {
                val startMillis = startTime
                // Example: a start of 2,000,000 ms with 30 minutes gives an end of 2,000,000 +
                // 1,800,000 = 3,800,000 ms.
                val endMillis = timerMinutes * 60000L + startMillis
                listener?.onTimerStarted(startMillis, endMillis)
            } else {
                listener?.onTimerCleared()
            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Rebuilt on every bind so the binding always points at the row view currently shown.
        binding = SleepTimerPreferenceBinding.bind(holder.itemView)
        // The flag wraps the view updates so saveState writes nothing while the row is being
        // drawn.
        bindingInProgress = true
        updateTimeText()
        updateToggleIcon()
        updateStopText()
        setupClickListeners()
        bindingInProgress = false
    }

    /**
     * While null, clicks still change and save the timer state, but nothing is told.
     */
    private var listener: Listener? = null

    init {
        widgetLayoutResource = LayoutIds.sleepTimerPreference
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun onTimeClicked(key: String, value: Int)
        fun onTimerStarted(startTime: Long, endTime: Long)
        fun onTimerCleared()
    }

    var bindingInProgress: Boolean = false

    /**
     * Ignored until the row has been bound. Enabling starts the timer now; disabling resets the
     * start time to 0.
     */
    fun setTimerEnabled(enabled: Boolean) {
        if (!hasBinding()) {
            return
        }
        timerActive = enabled
        // Enabling an already running timer restarts it from the current time.
        startTime = if (enabled) now() else 0L
        refreshViews()
        saveState()
    }

    public fun now(): Long = System.currentTimeMillis()

    /**
     * Minutes are read under the string of SleepTimerKeys.titleRes(), the same string the
     * time-text click passes to onTimeClicked; 15 is used when nothing is stored.
     */
    fun reloadMinutes() {
        if (!hasBinding()) {
            return
        }
        // Re-read the stored minutes so the widget shows a newly chosen value right away
        sharedPreferences?.let { updateMinValue ->
            timerMinutes = updateMinValue.getInt(
                prefKeyString(SleepTimerKeys.titleRes()),
                15
            )
            updateTimeText()
        }
    }

    fun reloadStartTime() {
        if (!hasBinding()) {
            return
        }
        sharedPreferences?.let {
            startTime = it.getLong(prefKeyString(SleepTimerKeys.startTimeKey()), 0L)
            // Recomputes the running state from the stored start time so the icon and stop text
            // match storage.
            timerActive = startTime > 0
            refreshViews()
        }
    }
}
