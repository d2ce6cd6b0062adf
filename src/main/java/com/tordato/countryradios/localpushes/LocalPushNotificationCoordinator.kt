/*
 * Keeps local push alarms in line with a remotely configured spec and the user's current usage. On
 * each return to the foreground it registers the suggestions channel and cancels stored alarms
 * whose category, day and offset the spec no longer lists. It then picks the active categories
 * from the podcast and play counts and schedules any of their timings not yet in the alarm
 * database, counted from the recorded first open. Churn alarms are instead cleared and rebuilt
 * from the current time on every foreground. After a reboot, rescheduleAll works from the
 * first-open time, and cancelOutdatedNotifications repeats the zapping step without the stale or
 * churn steps.
 */
package com.tordato.countryradios.localpushes

import android.app.Application
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.garlano.ituner.AppServices
import com.garlano.ituner.usagetracker.UsageTracker
import com.tordato.countryradios.AppStrings
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmDatabase
import com.tordato.countryradios.localpushes.spec.LocalPushCategory
import com.tordato.countryradios.localpushes.spec.LocalPushSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

object LocalPushNotificationCoordinator {

    /**
     * Identifies one scheduled alarm; as a data class, instances with equal fields are equal, so
     * stored alarms can be matched against spec timings by set lookup.
     */
    data class AlarmKey(val categoryKey: String, val daysAfterFirstOpen: Int, val offsetMinutes: Int)

    /**
     * Epoch millis of the first open: the base time of every schedule except churn, recorded on the first call
     * (the first return to the foreground).
     */
    private suspend fun firstOpenMillis(application: Application): Long = withContext(Dispatchers.IO) {
        val prefs = application.getSharedPreferences("local_pushes", Context.MODE_PRIVATE)
        /**
         * A stored value of 0 or less counts as unset, so the current time is saved and returned;
         * later calls return that saved value, so the first call fixes the base for all non-churn
         * schedules. apply() writes asynchronously.
         */
        prefs.getLong("first_open_millis", 0L).takeIf { it > 0L }
            ?: System.currentTimeMillis().also { prefs.edit().putLong("first_open_millis", it).apply() }
    }

    /** Podcast plays so far; the usage tracker keeps no podcast count, so this reads one nothing writes yet. */
    fun podcastPlays(): Long =
        AppServices.instance.getSharedPreferences("local_pushes", Context.MODE_PRIVATE).getLong("podcast_plays", 0L)

    private suspend fun cancelStaleAlarms(application: Application, spec: LocalPushSpec) {
        val db = LocalPushScheduledAlarmDatabase.getDatabase(application)
        val dao = db.scheduledAlarmDao()
        val allAlarms = dao.getAllAlarms()
        // Builds every (category key, day, offset) triple the spec still defines; e.g. a category
        // with timings day 1/offset 0 and day 3/offset 60 yields two keys, and a stored alarm for
        // day 2 of that category is then cancelled.
        val validSet = spec.timingsByCategory.flatMap { (cat, timings) ->
            timings.map { AlarmKey(cat.key, it.daysAfterFirstOpen, it.offsetMinutes) }
        }.toSet()
        for (alarm in allAlarms) {
            val alarmKey = AlarmKey(alarm.categoryKey, alarm.daysAfterFirstOpen, alarm.offsetMinutes)
            if (!validSet.contains(alarmKey)) {
                LocalPushAlarmScheduler.cancelAndDeleteAlarm(application, alarm)
                Timber.d("Cancelled stale alarm: category=${alarm.categoryKey} daysAfterFirstOpen=${alarm.daysAfterFirstOpen} offsetMinutes=${alarm.offsetMinutes}")
            }
        }
    }

    // Creates the suggestions notification channel (importance 3).
    private fun showSuggestionsNotification(application: Application) {
        val channelId = "CID_SUGGESTIONS"
        // Runs on every foreground with the same ID; Android keeps an existing channel and only
        // updates its name, so repeat calls do not create duplicates.
        val channel = NotificationChannelCompat.Builder(channelId, 3)
            .setName(application.getString(AppStrings.CID_SUGGESTIONS))
            .build()
        NotificationManagerCompat.from(application)
            .createNotificationChannel(channel)
    }

    /**
     * Returns the zapping category that matches the current zapping count.
     */
    suspend fun getZappingCategory(usageTracker: UsageTracker): LocalPushCategory {
        return withContext(Dispatchers.IO) {
            val count = usageTracker.getPlayCount()
            // A play count of 0 or below gives PLAY_RADIO_LESS_THAN_1, 1 through 3 gives
            // ZAPPING_BETWEEN_0_AND_3, and 4 or more gives ZAPPING_GREATER_THAN_3, so exactly one
            // of these is returned.
            when {
                count < 1 -> LocalPushCategory.PLAY_RADIO_LESS_THAN_1
                count <= 3 -> LocalPushCategory.ZAPPING_BETWEEN_0_AND_3
                else -> LocalPushCategory.ZAPPING_GREATER_THAN_3
            }
        }
    }

    /**
     * Returns the list of active categories to schedule alarms for.
     */
    private suspend fun getActiveCategories(usageTracker: UsageTracker): List<LocalPushCategory> {
        return withContext(Dispatchers.IO) {
            val categories = mutableListOf<LocalPushCategory>()
            // The podcast category is added only when the podcast counter is above zero, while a
            // play-count category is always added, so the list holds one or two entries.
            if (podcastPlays() > 0) {
                categories.add(LocalPushCategory.PODCAST_PLAYS_GREATER_THAN_0)
            }
            categories.add(getZappingCategory(usageTracker))
            categories
        }
    }

    suspend fun onAppForegrounded(application: Application) {
        Timber.d("LocalPushNotificationCoordinator.onAppForegrounded called")
        showSuggestionsNotification(application)

        val spec = CountryRadiosApplication.instance.remoteConfig.localPushesSpec
        // With an empty spec nothing is scheduled and no stale alarms are cancelled, though the
        // channel has already been created above.
        if (spec == LocalPushSpec.empty()) {
            Timber.d("LocalPushNotificationCoordinator: spec is empty, skipping")
            return
        }

        // Stale alarms are cancelled before scheduling, so the hasAlarm checks in
        // scheduleCategoryAlarms see only entries the current spec still wants.
        cancelStaleAlarms(application, spec)

        val usageTracker = CountryRadiosApplication.instance.usageStore
        val activeCategories = getActiveCategories(usageTracker)
        Timber.d("LocalPushNotificationCoordinator: scheduling for categories=$activeCategories")

        for (category in activeCategories) {
            scheduleCategoryAlarms(application, spec, category, usageTracker)
        }

        // Churn alarms are handled last and regardless of which categories are active.
        scheduleChurnedAlarms(application, spec, usageTracker)
    }

    suspend fun onDeviceBooted(application: Application) {
        Timber.d("LocalPushNotificationCoordinator.onDeviceBooted: re-scheduling from DB")
        val usageTracker = CountryRadiosApplication.instance.usageStore
        // Reading the first-open time here also records it if it was never set, giving
        // rescheduleAll a base time.
        val timeTheUserHasBeenUsingAppMillis = firstOpenMillis(application)
        if (timeTheUserHasBeenUsingAppMillis > 0) {
            LocalPushAlarmScheduler.rescheduleAll(application, timeTheUserHasBeenUsingAppMillis)
        }
    }

    /**
     * Cancels notifications for zapping categories that are no longer
     * active, then ensures alarms are scheduled for all currently active categories.
     */
    suspend fun cancelOutdatedNotifications(application: Application) {
        val spec = CountryRadiosApplication.instance.remoteConfig.localPushesSpec
        if (spec == LocalPushSpec.empty()) return

        val usageTracker = CountryRadiosApplication.instance.usageStore
        val currentZappingCategory = getZappingCategory(usageTracker)

        val db = LocalPushScheduledAlarmDatabase.getDatabase(application)
        val dao = db.scheduledAlarmDao()

        // Cancel stale zapping category alarms that are no longer active
        for (category in LocalPushCategory.all()) {
            // Only categories flagged isZapping that differ from the current one are touched, and
            // the database check skips the cancel call when nothing is stored for them.
            if (category.isZapping && category != currentZappingCategory) {
                if (dao.hasAlarmsForCategory(category.key)) {
                    LocalPushAlarmScheduler.cancelAllForCategory(application, category)
                    Timber.d("Cancelled notifications for outdated zapping category=${category.key}")
                }
            }
        }

        // Schedule alarms for all currently active categories
        for (category in getActiveCategories(usageTracker)) {
            scheduleCategoryAlarms(application, spec, category, usageTracker)
        }
    }

    private suspend fun scheduleChurnedAlarms(
        application: Application,
        spec: LocalPushSpec,
        usageTracker: UsageTracker
    ) {
        val category = LocalPushCategory.CHURNED_7_DAYS_OR_MORE
        val timingsForChurned = spec.timingsFor(category)
        if (timingsForChurned.isEmpty()) return

        // Recreate a fresh schedule for this category.
        LocalPushAlarmScheduler.cancelAllForCategory(application, category)

        // Churn timings count from the latest use (this foreground), not from the first open.
        val timeTheUserHasBeenUsingAppMillis = System.currentTimeMillis()

        // The category was cleared just above and the base is now, so each foreground restarts
        // every churn timing from the present rather than keeping earlier trigger times.
        for (timing in timingsForChurned) {
            LocalPushAlarmScheduler.scheduleAlarm(
                application,
                category,
                timing,
                timeTheUserHasBeenUsingAppMillis
            )
        }
    }

    private suspend fun scheduleCategoryAlarms(
        application: Application,
        spec: LocalPushSpec,
        category: LocalPushCategory,
        usageTracker: UsageTracker
    ) {
        val timings = spec.timingsFor(category)
        // Categories with no timings in the spec are skipped, and no first-open time is recorded
        // for them here.
        if (timings.isEmpty()) return

        val timeTheUserHasBeenUsingAppMillis = firstOpenMillis(application)
        if (timeTheUserHasBeenUsingAppMillis <= 0) return

        val db = LocalPushScheduledAlarmDatabase.getDatabase(application)
        val dao = db.scheduledAlarmDao()

        for (timing in timings) {
            // Timings already stored are left alone, so an existing alarm keeps its original
            // trigger and is not duplicated; only timings missing from the database are scheduled,
            // all from the first-open time.
            if (!dao.hasAlarm(category.key, timing.daysAfterFirstOpen, timing.offsetMinutes)) {
                LocalPushAlarmScheduler.scheduleAlarm(
                    application,
                    category,
                    timing,
                    timeTheUserHasBeenUsingAppMillis
                )
            }
        }
    }
}
