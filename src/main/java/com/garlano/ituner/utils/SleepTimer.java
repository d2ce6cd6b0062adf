/*
 * Schedules and cancels a sleep-timer alarm that broadcasts to SleepTimerFinishedReceiver, and
 * shows or removes an ongoing notification for it. Both operations build their PendingIntent
 * through createPendingIntent, so they refer to the same broadcast. Both also use notification id
 * 3, so cancelSleepTimer removes what startSleepTimer posted.
 */
package com.garlano.ituner.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;

import com.garlano.itunerlib.StringResources;

import java.text.DateFormat;
import java.util.Date;

import timber.log.Timber;

public final class SleepTimer {
    public static final SleepTimer INSTANCE = new SleepTimer();

    public final void cancelSleepTimer(Context context, SharedPreferences prefs) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");

        PendingIntent pendingIntent = INSTANCE.createPendingIntent(context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        // The alarm is cancelled first, then the PendingIntent itself.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        notificationManager.cancel(3);
        Timber.d("Cancel sleep timer");
        SharedPreferences.Editor editor = prefs.edit();
        // Clears the stored end time; apply writes it asynchronously.
        editor.putLong(context.getString(StringResources.pref_sleep_timer_end), 0L);
        editor.apply();
    }

    public final PendingIntent createPendingIntent(Context context) {
        Intent sleepTimerIntent = SleepTimerFinishedReceiver.Companion.createIntent(context);

        // A fixed request code and the same receiver intent make every call refer to this timer's
        // broadcast. FLAG_CANCEL_CURRENT replaces any existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 29509, sleepTimerIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    public final void startSleepTimer(Context context, SharedPreferences prefs, long finishedTime) {
        String nextActivationTime;
        PendingIntent pendingIntent = INSTANCE.createPendingIntent(context);
        // Falls back to 15 minutes when no duration is stored.
        int minutes = prefs.getInt(context.getString(StringResources.pref_sleep_timer_minutes), 15);

        // 15 minutes gives 15 * 60 * 1000 = 900000 ms, computed in int arithmetic.
        final int delay = minutes * 60 * 1000;
        // The elapsedRealtime time base matches ELAPSED_REALTIME_WAKEUP, so wall-clock changes do
        // not move the alarm.
        final long wakeUpTime = SystemClock.elapsedRealtime() + delay;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        
        AlarmManagerCompat.setExact(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, wakeUpTime, pendingIntent);

        // Style 3 is DateFormat.SHORT, giving a short time of day in the default locale.
        DateFormat timeFormat = DateFormat.getTimeInstance(3);

        // The displayed stop time comes from finishedTime, not from the delay computed above.
        nextActivationTime = timeFormat.format(new Date(finishedTime));

        Notification notification = (
                new NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL"))
                .setContentTitle(context.getString(StringResources.sleep_timer_notification_title))
                .setContentText("Stopping at " + nextActivationTime)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setOngoing(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        notificationManager.notify(3, notification);
        Timber.d("Sleep timer will stop at: " + nextActivationTime);
    }
}
