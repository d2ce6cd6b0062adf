/*
 * Arms or re-arms a single elapsed-realtime alarm that fires AppNotificationsAlarmReceiver after a
 * delay read from SuggestionsConfig. scheduleAlarm first cancels any pending alarm found through
 * getCancelIntent. Then, unless the delay is negative, it sets a new alarm with the PendingIntent
 * from getAlarmIntent. Both methods build the same request code and intent, so they refer to one
 * alarm. Any failure during scheduling is recorded to Crashlytics instead of reaching the caller.
 */
package com.tordato.countryradios.notifications.recentcontent;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.AlarmManagerCompat;

import com.garlano.ituner.usecases.playables.suggestions.SuggestionsConfig;
import com.tordato.countryradios.notifications.AppNotificationsAlarmReceiver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public final class RecentContentAlarmScheduler {

    public static final RecentContentAlarmScheduler INSTANCE = new RecentContentAlarmScheduler();

    @Nullable
    public final PendingIntent getAlarmIntent(@NonNull Context context) {
        // Request code 1143 and the same
        // intent let getCancelIntent match this alarm.
        return PendingIntent.getBroadcast(context, 1143, AppNotificationsAlarmReceiver.Companion.createIntent(context), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Nullable
    public final PendingIntent getCancelIntent(@NonNull Context context) {
        // FLAG_NO_CREATE returns null when no matching alarm is pending, which is
        // why the caller checks for null.
        return PendingIntent.getBroadcast(context, 1143, AppNotificationsAlarmReceiver.Companion.createIntent(context), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    public final void scheduleAlarm(@NonNull Application application) {
        try {
            // Read on every call, so a config change applies at the next scheduling. A delay of 0
            // sets a trigger at the current elapsed time.
            int delaySeconds = SuggestionsConfig.Companion.getCurrent().getDelaySeconds();
            AlarmManager alarmManager = (AlarmManager) application.getSystemService("alarm");
            RecentContentAlarmScheduler recentContentAlarmScheduler = INSTANCE;
            // Cancelling first means repeated calls leave at most one alarm pending, even though
            // FLAG_CANCEL_CURRENT is also used when creating it.
            PendingIntent cancelIntent = recentContentAlarmScheduler.getCancelIntent(application);
            if (cancelIntent != null) {
                alarmManager.cancel(cancelIntent);
            }
            // A negative delay leaves the alarm cancelled.
            if (delaySeconds < 0) {
                return;
            }

            // Elapsed realtime keeps counting through sleep and ignores wall-clock changes; the
            // wall-clock value is only logged. The 1000L factor widens the product to long before
            // multiplying. For example, delaySeconds 3600 puts the trigger 3,600,000 ms ahead.
            long alarmTimeElapsed = SystemClock.elapsedRealtime() + (delaySeconds * 1000L);
            long expectedWallClockMs = System.currentTimeMillis() + (delaySeconds * 1000L);
            Timber.Forest.d("Scheduling recent-content notification alarm. delaySeconds=" + delaySeconds + " triggerAtElapsedMs=" + alarmTimeElapsed + " expectedWallClockMs=" + expectedWallClockMs);
            // setAndAllowWhileIdle lets the alarm go off during device idle modes, and the WAKEUP
            // type wakes the device; the exact trigger time is not guaranteed.
            AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTimeElapsed, recentContentAlarmScheduler.getAlarmIntent(application));
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
