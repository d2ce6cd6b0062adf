package com.tordato.countryradios.preference.sleeptimer

import com.tordato.countryradios.AppStrings

/**
 * The sleep-timer preference's keys. titleRes names the minutes' key: the row hands it to the
 * time-click listener, which opens the minutes dialog on it, and reloadMinutes reads it back.
 */
object SleepTimerKeys {
    fun startTimeKey(): Int = AppStrings.sleepTimerStartKey

    fun titleRes(): Int = AppStrings.sleepTimerMinutesKey
}
