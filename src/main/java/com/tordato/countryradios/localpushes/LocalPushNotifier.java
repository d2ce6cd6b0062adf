/*
 * Posts local push notifications, one per category, through a shared INSTANCE. showNotification
 * derives a schedule tag and builds two intents: an open intent that starts the splash screen and
 * a dismiss intent broadcast to the push receiver. Both carry the category key, tag and raw title
 * as extras. It then posts the notification, and any error is recorded to Crashlytics instead of
 * being thrown.
 */
package com.tordato.countryradios.localpushes;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tordato.countryradios.DrawableIds;
import com.tordato.countryradios.localpushes.spec.LocalPushCategory;
import com.tordato.countryradios.screens.splash.SplashActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class LocalPushNotifier {
    public static final LocalPushNotifier INSTANCE;

    public final String buildScheduleTag(int i, int i2) {
        // For days 7 and offset 2 the tag is "days=7,offset=2".
        return "days=" + i + ",offset=" + i2;
    }

    public final PendingIntent createDismissIntent(Context context, LocalPushCategory localPushCategory, String str, String str2) {
        Intent intent = new Intent(context, LocalPushNotificationReceiver.class);
        intent.setAction("com.tordato.localpushes.ACTION_DISMISS_LOCAL_PUSH");
        intent.putExtra("local_push_category", localPushCategory.getKey());
        intent.putExtra("local_push_schedule", str);
        intent.putExtra("local_push_raw_title", str2);
        // The request code is the category id plus a base that differs from the open intent's: for
        // category 3 this is 25347, while the open intent uses 25091. FLAG_UPDATE_CURRENT then
        // replaces the extras of an earlier intent for the same category.
        return PendingIntent.getBroadcast(context, localPushCategory.getId() + 25344, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final PendingIntent createOpenIntent(Context context, LocalPushCategory localPushCategory, Uri uri, String str, String str2) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("local_push_feature", "local_push");
        intent.putExtra("local_push_category", localPushCategory.getKey());
        intent.putExtra("local_push_schedule", str);
        intent.putExtra("local_push_raw_title", str2);
        // Data is set only when a URI is given, so a null uri leaves the intent to open the splash
        // screen with extras alone.
        if (uri != null) {
            intent.setData(uri);
        }
        return PendingIntent.getActivity(context, localPushCategory.getId() + 25088, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final void showNotification(Application application, LocalPushCategory localPushCategory, String str, String str2, Uri uri, int i, int i2, String str3) {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(application);
            String buildScheduleTag = buildScheduleTag(i, i2);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(application, "CID_SUGGESTIONS").setSmallIcon(DrawableIds.notificationIcon).setContentText(str2).setStyle(new NotificationCompat.BigTextStyle().bigText(str2)).setAutoCancel(true).setOnlyAlertOnce(true).setPriority(1).setVisibility(1).setContentIntent(createOpenIntent(application, localPushCategory, uri, buildScheduleTag, str3)).setDeleteIntent(createDismissIntent(application, localPushCategory, buildScheduleTag, str3));
            // An empty title leaves the notification without a title line; the body text is always
            // set and also shown expanded through BigTextStyle.
            if (str.length() > 0) {
                builder.setContentTitle(str);
            }
            // The id depends only on the category, so posting again for a category replaces its
            // earlier notification instead of adding another.
            notificationManager.notify(24832 + localPushCategory.getId(), builder.build());
        } catch (Throwable th) {
            FirebaseCrashlytics.getInstance().recordException(th);
        }
    }

    static {
        LocalPushNotifier localPushNotifier = new LocalPushNotifier();
        INSTANCE = localPushNotifier;
    }
}
