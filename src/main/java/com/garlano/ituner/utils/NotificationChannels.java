/*
 * Registers the single notification channel whose id SleepTimer uses for its ongoing notification.
 * It has to run before anything is posted to that channel.
 */
package com.garlano.ituner.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import kotlin.collections.CollectionsKt;

public final class NotificationChannels {

    public static final NotificationChannels INSTANCE = new NotificationChannels();

    public final void createNotificationChannel(Context context) {
        NotificationChannel defaultChannel = new NotificationChannel("DEFAULT_NOTIFICATION_CHANNEL", "Notifications", 2);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        notificationManager.createNotificationChannels(CollectionsKt.listOf(defaultChannel));
    }
}
