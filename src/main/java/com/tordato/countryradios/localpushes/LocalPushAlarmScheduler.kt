/*
 * Turns a category's push timings into exact-delay broadcast alarms and keeps a Room row for each,
 * so they can be rebuilt later or cancelled. Delays are derived from a caller-supplied base time,
 * and a wall-clock delta is converted onto the elapsed-realtime clock when the alarm is set.
 * Cancel and set both rebuild the same show intent with the same request code, so a PendingIntent
 * created by setAlarm can be found again by cancelAlarm. Every suspend entry point swallows
 * failures and reports them to Crashlytics instead of throwing.
 */
package com.tordato.countryradios.localpushes

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.os.SystemClock
import com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmDatabase
import com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmEntity
import com.tordato.countryradios.localpushes.spec.AlarmTiming
import com.tordato.countryradios.localpushes.spec.LocalPushCategory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

object LocalPushAlarmScheduler {

    /**
     * Schedules a single alarm for the given [timing], relative to [baseTime].
     *
     * The trigger time is calculated as:
     *   baseTime + (daysAfterFirstOpen * 86_400_000) + (offsetMinutes * 60_000)
     * and if it is already in the past, nothing is scheduled.
     */
    suspend fun scheduleAlarm(
        application: Application,
        categorySpec: LocalPushCategory,
        timing: AlarmTiming,
        baseTime: Long
    ) {
        runCatching {
            // Example: daysAfterFirstOpen 1 and offsetMinutes 30 give baseTime + 86_400_000 +
            // 1_800_000, minus now; the Long literals keep the multiplication from overflowing
            // Int.
            val delta = baseTime +
                timing.daysAfterFirstOpen * 24L * 60L * 60L * 1000L +
                timing.offsetMinutes * 60L * 1000L -
                System.currentTimeMillis()

            // The lambda is inline, so this returns from scheduleAlarm itself; nothing is stored
            // or set for a past time, while a delta of exactly zero still proceeds.
            if (delta < 0L) return

            // The row is written before the alarm is set, so a failure in setAlarm still leaves a
            // row that rescheduleAll will retry.
            val code = requestCode(categorySpec.id, timing.daysAfterFirstOpen, timing.offsetMinutes)

            // Persist so rescheduleAll can restore the alarm later.
            LocalPushScheduledAlarmDatabase.getDatabase(application).scheduledAlarmDao().insert(
                LocalPushScheduledAlarmEntity(
                    categoryKey = categorySpec.key,
                    daysAfterFirstOpen = timing.daysAfterFirstOpen,
                    offsetMinutes = timing.offsetMinutes,
                    requestCode = code
                )
            )

            setAlarm(application, categorySpec.key, timing.daysAfterFirstOpen, timing.offsetMinutes, code, delta)

            Timber.d("Scheduling local push alarm: category=${categorySpec.key} daysAfterFirstOpen=${timing.daysAfterFirstOpen} offsetMinutes=${timing.offsetMinutes} triggerInMs=$delta")
        }.onFailure {
            FirebaseCrashlytics.getInstance().recordException(it)
        }
    }

    /**
     * Restores all alarms from the Room table relative to [baseTime];
     * alarms that have already expired are deleted instead.
     */
    suspend fun rescheduleAll(application: Application, baseTime: Long) {
        runCatching {
            val dao = LocalPushScheduledAlarmDatabase.getDatabase(application).scheduledAlarmDao()
            // Each row's delta is recomputed from the new baseTime, not the one used when it was
            // first scheduled.
            dao.getAllAlarms().forEach { alarm ->
                val delta = baseTime +
                    alarm.daysAfterFirstOpen * 24L * 60L * 60L * 1000L +
                    alarm.offsetMinutes * 60L * 1000L -
                    System.currentTimeMillis()

                // Unlike scheduleAlarm, a zero delta counts as expired here and the row is removed
                // rather than set.
                if (delta <= 0L) {
                    dao.deleteAlarm(alarm.categoryKey, alarm.daysAfterFirstOpen, alarm.offsetMinutes)
                    Timber.d("Skipping expired alarm on reschedule: category=${alarm.categoryKey} daysAfterFirstOpen=${alarm.daysAfterFirstOpen}")
                    return@forEach
                }

                // The stored request code is reused so the new PendingIntent replaces any
                // still-pending one for the same row.
                setAlarm(application, alarm.categoryKey, alarm.daysAfterFirstOpen, alarm.offsetMinutes, alarm.requestCode, delta)
                Timber.d("Re-scheduled alarm: category=${alarm.categoryKey} daysAfterFirstOpen=${alarm.daysAfterFirstOpen} offsetMinutes=${alarm.offsetMinutes} triggerInMs=$delta")
            }
        }.onFailure {
            FirebaseCrashlytics.getInstance().recordException(it)
        }
    }

    /**
     * Cancels all alarms for the given [category] and removes them from the Room table.
     */
    suspend fun cancelAllForCategory(application: Application, category: LocalPushCategory) {
        runCatching {
            val dao = LocalPushScheduledAlarmDatabase.getDatabase(application).scheduledAlarmDao()
            val alarms = dao.getAlarmsByCategory(category.key)
            val alarmManager = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Each alarm is cancelled with the request code and extras it was set with; otherwise
            // the NO_CREATE lookup finds nothing.
            alarms.forEach { alarm ->
                cancelAlarm(application, alarmManager, alarm.categoryKey, alarm.daysAfterFirstOpen, alarm.offsetMinutes, alarm.requestCode)
            }
            // Rows are deleted only after every cancel succeeded; an exception in the loop skips
            // this and leaves all rows in place.
            dao.deleteByCategory(category.key)
            Timber.d("Cancelled all local push alarms for category=${category.key}")
        }.onFailure {
            FirebaseCrashlytics.getInstance().recordException(it)
        }
    }

    /**
     * Cancels the alarm and removes it from the Room table.
     */
    suspend fun cancelAndDeleteAlarm(application: Application, alarm: LocalPushScheduledAlarmEntity) {
        runCatching {
            val alarmManager = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling comes first; if it throws, the row is kept and can still be found for
            // another attempt.
            cancelAlarm(application, alarmManager, alarm.categoryKey, alarm.daysAfterFirstOpen, alarm.offsetMinutes, alarm.requestCode)
            LocalPushScheduledAlarmDatabase.getDatabase(application).scheduledAlarmDao()
                .deleteAlarm(alarm.categoryKey, alarm.daysAfterFirstOpen, alarm.offsetMinutes)
        }.onFailure {
            FirebaseCrashlytics.getInstance().recordException(it)
        }
    }

    /**
     * Request code built from the category id, the day and the offset (reduced to two digits).
     */
    fun requestCode(categoryId: Int, daysAfterFirstOpen: Int, offsetMinutes: Int): Int =
        categoryId * 10000 + 0x6000 + daysAfterFirstOpen * 100 + (offsetMinutes.hashCode() and 0x7FFFFFFF) % 100

    /**
     * Builds the same intent as setAlarm, since a PendingIntent matches only on equal request code
     * and intent.
     */
    fun cancelAlarm(application: Application, manager: AlarmManager, category: String, daysAfterFirstOpen: Int, offsetMinutes: Int, requestCode: Int) {
        val intent = LocalPushNotificationReceiver.buildShowIntent(application, category, daysAfterFirstOpen, offsetMinutes)
        val pending = PendingIntent.getBroadcast(
            application, requestCode, intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        // FLAG_NO_CREATE yields null when no matching PendingIntent exists, which means nothing is
        // pending and there is nothing to cancel.
        if (pending != null) {
            manager.cancel(pending)
            // Cancelling the PendingIntent too ensures later NO_CREATE lookups return null instead
            // of a stale token.
            pending.cancel()
        }
    }

    fun setAlarm(application: Application, category: String, daysAfterFirstOpen: Int, offsetMinutes: Int, requestCode: Int, triggerInMs: Long) {
        val intent = LocalPushNotificationReceiver.buildShowIntent(application, category, daysAfterFirstOpen, offsetMinutes)
        // FLAG_CANCEL_CURRENT discards any existing PendingIntent with this request code and
        // intent, so the newest extras win.
        val pending = PendingIntent.getBroadcast(
            application, requestCode, intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val manager = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Inexact but allowed to fire in Doze; the wakeup variant wakes the device, and adding the
        // delta to elapsedRealtime makes the trigger independent of later wall-clock changes.
        manager.setAndAllowWhileIdle(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + triggerInMs,
            pending
        )
    }
}
