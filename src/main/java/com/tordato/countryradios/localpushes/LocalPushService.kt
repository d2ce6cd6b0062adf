package com.tordato.countryradios.localpushes

import android.app.Application
import com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmDatabase

/** The app's push service as the startup sync uses it: the local pushes rescheduled, and how many are scheduled. */
class LocalPushService(private val application: Application) {
    suspend fun refresh() = LocalPushNotificationCoordinator.onAppForegrounded(application)

    suspend fun getCount(): Int =
        LocalPushScheduledAlarmDatabase.getDatabase(application).scheduledAlarmDao().getAllAlarms().size
}
