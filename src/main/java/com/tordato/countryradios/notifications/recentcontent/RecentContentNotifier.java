/*
 * Builds and posts a custom notification suggesting four stations. showSuggestionsNotification
 * returns early in auto mode. Otherwise it creates a collapsed and an expanded RemoteViews, fills
 * both with header text from getStationLimit and the station titles, attaches per-station
 * PendingIntents to the expanded view only, and posts it under id 1110. Station images load
 * asynchronously through Picasso under the NOTIFICATION_SUGGESTIONS tag and update notification
 * 1110 when they arrive, so cancelNotification cancels that tag as well as the notification.
 * Analytics tracking runs last inside runSafely, so a tracking failure cannot escape.
 */
package com.tordato.countryradios.notifications.recentcontent;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.garlano.ituner.AppServices;
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent;
import com.garlano.ituner.media.service2.auto.AutoModeDetector;
import com.garlano.mytuner.dataprovider.db.objects.Station;
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord;
import com.tordato.countryradios.ActionIds;
import com.tordato.countryradios.AppStrings;
import com.tordato.countryradios.Dimens;
import com.tordato.countryradios.DrawableIds;
import com.tordato.countryradios.LayoutIds;
import com.tordato.countryradios.parsers.applinks.AppLinkParser;
import com.tordato.countryradios.screens.splash.SplashActivity;
import com.tordato.picasso.transformations.RoundedCornersTransformation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class RecentContentNotifier {

    public static final RecentContentNotifier INSTANCE = new RecentContentNotifier();

    /**
     * Returns Unit so it can serve as the body of the Function0 that showSuggestionsNotification
     * passes to runSafely.
     */
    public static final Unit trackNotificationShown() {
        AppServices.Companion.getInstance().getAnalyticsTracker().logEvent(AnalyticsEvent.NotifSuggestedShowNotification.INSTANCE);
        return Unit.INSTANCE;
    }

    /**
     * Reads the system resources rather than the app's. showSuggestionsNotification divides this
     * width by 4 to size each image; for example, 1080 px gives 270 px squares.
     */
    public final int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public final void cancelNotification(@NonNull Context context) {
        // The tag is cancelled first so that pending image loads, which post to notification 1110
        // when done, cannot bring it back after it is cancelled.
        Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS");
        NotificationManagerCompat.from(context).cancel(1110);
    }

    public final PendingIntent getSplashIntent(@NonNull Application application) {
        // Request code 2184 lies outside the 1895–1898 range that getStationIntent uses for
        // indices 1–4, so the header intent and the station intents never share a request code.
        return PendingIntent.getActivity(application, 2184, SplashActivity.Companion.createIntent(application), 201326592);
    }

    public final PendingIntent getSuggestionIntent(@NonNull Application application, int index, SuggestionTarget target) {
        // Uses the same flags as getSplashIntent; index determines both the request code and the
        // item intent.
        return getStationIntent(application, target, index, 201326592);
    }

    /**
     * Station count shown in the notification header for the given app package, or null if none is known.
     */
    public final String getStationLimit(String packageName) {
        // Matches exact package names only. An unlisted package falls through to null, and a null
        // packageName throws NullPointerException from the string switch. The returned value is
        // inserted unchanged into the header format string.
        switch (packageName) {
            case "com.tordato.radios.ar":
                return "1000";
            case "com.tordato.radios.at":
                return "200";
            case "com.tordato.radios.au":
                return "800";
            case "com.tordato.radios.be":
                return "500";
            case "com.tordato.radios.br":
                return "4000";
            case "com.tordato.radios.ca":
                return "1500";
            case "com.tordato.radios.ch":
                return "500";
            case "com.tordato.radios.cl":
                return "1000";
            case "com.tordato.radios.co":
                return "1000";
            case "com.tordato.radios.de":
                return "2700";
            case "com.tordato.radios.dk":
                return "200";
            case "com.tordato.radios.es":
                return "2000";
            case "com.tordato.radios.fi":
                return "100";
            case "com.tordato.radios.fr":
                return "2400";
            case "com.tordato.radios.gb":
                return "2500";
            case "com.tordato.radios.gt":
                return "500";
            case "com.tordato.radios.id":
                return "500";
            case "com.tordato.radios.in":
                return "500";
            case "com.tordato.radios.it":
                return "2000";
            case "com.tordato.radios.jp":
                return "200";
            case "com.tordato.radios.kr":
                return "100";
            case "com.tordato.radios.ma":
                return "80";
            case "com.tordato.radios.mx":
                return "1500";
            case "com.tordato.radios.my":
                return "50";
            case "com.tordato.radios.ng":
                return "150";
            case "com.tordato.radios.nl":
                return "1000";
            case "com.tordato.radios.no":
                return "200";
            case "com.tordato.radios.nz":
                return "200";
            case "com.tordato.radios.pe":
                return "1000";
            case "com.tordato.radios.ph":
                return "500";
            case "com.tordato.radios.pl":
                return "700";
            case "com.tordato.radios.se":
                return "250";
            case "com.tordato.radios.sg":
                return "30";
            case "com.tordato.radios.th":
                return "200";
            case "com.tordato.radios.tr":
                return "800";
            case "com.tordato.radios.tw":
                return "100";
            case "com.tordato.radios.ua":
                return "150";
            case "com.tordato.radios.ve":
                return "300";
            case "com.tordato.radios.vn":
                return "30";
            case "com.tordato.radios.za":
                return "200";
            case "com.tordato.radios.arabic":
                return "500";
            case "czech.radio.online":
                return "150";
            case "emisoras.dominicanas.online.radio":
                return "500";
            case "radio.algerie.gratuite":
                return "80";
            case "radio.bulgaria.play.online.free":
                return "100";
            case "radio.fm.cuba.online":
                return "75";
            case "radio.fm.online":
                return "50000";
            case "radio.ghana.fm.online":
                return "300";
            case "radio.greece.free.fm":
                return "800";
            case "radio.israel.fm":
                return "200";
            case "radio.jamaica.fm.app.online":
                return "50";
            case "radio.kenya.fm.stations.online":
                return "100";
            case "radio.online.magyar.ingyenes":
                return "200";
            case "radio.online.portugal":
                return "500";
            case "radio.online.romania":
                return "400";
            case "radio.pakistan.all.stations.am.live.fm.online":
                return "100";
            case "radio.panama.gratis":
                return "100";
            case "radio.player.ireland":
                return "200";
            case "radio.puerto.rico.am.fm.online":
                return "150";
            case "radio.saudi.arabia":
                return "40";
            case "radio.serbia":
                return "150";
            case "radio.slovensko.sk.online.fm":
                return "80";
            case "radio.stanice.hrvatska.online.fm":
                return "150";
            case "radio.usa":
                return "20000";
            case "radios.de.bolivia.gratis":
                return "200";
            case "radios.de.costa.rica.gratis":
                return "200";
            case "radios.de.ecuador.gratis":
                return "400";
            case "radios.de.el.salvador.fm.gratis":
                return "200";
            case "radios.de.honduras.gratis":
                return "150";
            case "radios.de.nicaragua.gratis":
                return "100";
            case "radios.de.paraguay.am.fm":
                return "150";
            case "radios.de.uruguay.gratis":
                return "200";
            // A null result makes showSuggestionsNotification use an empty header text.
            default:
                return null;
        }
    }

    /**
     * Adding 1894 to the index gives each suggestion its own request code, 1895–1898 for indices
     * 1–4. This way all four PendingIntents coexist instead of the last one replacing the others.
     */
    public final PendingIntent getStationIntent(Application application, SuggestionTarget target, int index, int flags) {
        if (target instanceof SuggestionTarget.StationTarget) {
            Uri uri = AppLinkParser.INSTANCE.buildPlayableUri(((SuggestionTarget.StationTarget) target).getPlayableKey());
            return PendingIntent.getActivity(application, index + 1894, SplashActivity.Companion.createItemIntent(application, uri, index), flags);
        }
        // Only StationTarget is handled; any other SuggestionTarget, or null, throws
        // NoWhenBranchMatchedException.
        throw new NoWhenBranchMatchedException();
    }

    public final void loadImageInto(RemoteViews notificationView, int imageViewId, String imageUrl, Notification notification, float cornerRadius, int imageSize) {
        // An empty URL skips loading and leaves the image view as the layout defines it; a null
        // URL throws.
        if (imageUrl.length() > 0) {
            // The image is resized to a square and corner-rounded. The notification-target
            // overload re-posts notification 1110 with the bitmap when it is ready, so this id
            // must match the one passed to notify.
            Picasso.get().load(imageUrl).resize(imageSize, imageSize).transform(new RoundedCornersTransformation(cornerRadius)).tag("NOTIFICATION_SUGGESTIONS").into(notificationView, imageViewId, 1110, notification);
        }
    }

    /**
     * Swallows every Throwable, including one thrown by Crashlytics itself. This lets best-effort
     * work run after the notification is posted without affecting the caller.
     */
    public final void runSafely(Function0 block) {
        try {
            block.invoke();
        } catch (Throwable e) {
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Arguments map in order to containers 1 through 4. Callers must pass the intents in the same
     * order as the stations given to bindStations, so that each click opens the station it shows.
     */
    public final void setClickIntents(RemoteViews remoteViews, PendingIntent pendingIntent, PendingIntent pendingIntent2, PendingIntent pendingIntent3, PendingIntent pendingIntent4) {
        remoteViews.setOnClickPendingIntent(ActionIds.suggestion1Container, pendingIntent);
        remoteViews.setOnClickPendingIntent(ActionIds.suggestion2Container, pendingIntent2);
        remoteViews.setOnClickPendingIntent(ActionIds.suggestion3Container, pendingIntent3);
        remoteViews.setOnClickPendingIntent(ActionIds.suggestion4Container, pendingIntent4);
    }

    /**
     * Titles are set at once, while images arrive later through loadImageInto, so the notification
     * can first appear without images.
     */
    public final void bindStations(RemoteViews remoteViews, Notification notification, Station station, Station station2, Station station3, Station station4, float cornerRadius, int imageSize) {
        remoteViews.setTextViewText(ActionIds.suggestion1Title, station.getTitle());
        remoteViews.setTextViewText(ActionIds.suggestion2Title, station2.getTitle());
        remoteViews.setTextViewText(ActionIds.suggestion3Title, station3.getTitle());
        remoteViews.setTextViewText(ActionIds.suggestion4Title, station4.getTitle());
        loadImageInto(remoteViews, ActionIds.suggestion1Image, station.getImageURL(), notification, cornerRadius, imageSize);
        loadImageInto(remoteViews, ActionIds.suggestion2Image, station2.getImageURL(), notification, cornerRadius, imageSize);
        loadImageInto(remoteViews, ActionIds.suggestion3Image, station3.getImageURL(), notification, cornerRadius, imageSize);
        loadImageInto(remoteViews, ActionIds.suggestion4Image, station4.getImageURL(), notification, cornerRadius, imageSize);
    }

    public final void showSuggestionsNotification(@NonNull Application application, String packageName, PlayableRecord playableRecord, PlayableRecord playableRecord2, PlayableRecord playableRecord3, PlayableRecord playableRecord4) {
        // In auto mode nothing is built or posted, and any suggestions notification already
        // showing is left alone.
        if (AutoModeDetector.isAutoMode(application)) {
            return;
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(application);
        RecentContentNotifier recentContentNotifier = INSTANCE;
        // Indices 1–4 become request codes 1895–1898 in getStationIntent.
        PendingIntent suggestionIntent = recentContentNotifier.getSuggestionIntent(application, 1, new SuggestionTarget.StationTarget(playableRecord.getPlayableKey()));
        PendingIntent suggestionIntent2 = recentContentNotifier.getSuggestionIntent(application, 2, new SuggestionTarget.StationTarget(playableRecord2.getPlayableKey()));
        PendingIntent suggestionIntent3 = recentContentNotifier.getSuggestionIntent(application, 3, new SuggestionTarget.StationTarget(playableRecord3.getPlayableKey()));
        PendingIntent suggestionIntent4 = recentContentNotifier.getSuggestionIntent(application, 4, new SuggestionTarget.StationTarget(playableRecord4.getPlayableKey()));
        Resources resources = application.getResources();
        RemoteViews remoteViews = new RemoteViews(application.getPackageName(), LayoutIds.notificationSuggestionsSmall);
        RemoteViews remoteViews2 = new RemoteViews(application.getPackageName(), LayoutIds.notificationSuggestionsBig);
        // The content intent is null, so clicks only go through the header and station targets set
        // on the RemoteViews. setOnlyAlertOnce keeps the re-posts triggered by image loads silent.
        Notification notification = new NotificationCompat.Builder(application, "CID_SUGGESTIONS").setSmallIcon(DrawableIds.notificationIcon).setPriority(1).setOnlyAlertOnce(true).setCustomContentView(remoteViews).setCustomBigContentView(remoteViews2).setAutoCancel(true).setContentIntent(null).setVisibility(1).setBadgeIconType(1).build();
        // Radius in pixels from the dimension resource. It is paired with an image size of a
        // quarter of the screen width, so four images fit side by side.
        float dimension = resources.getDimension(Dimens.notificationImageCornerRadius);
        int screenWidth = INSTANCE.getScreenWidth();
        // Cancels loads left from an earlier call, which would otherwise re-post the old
        // notification object over this one under the same id.
        Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS");
        String stationLimit = recentContentNotifier.getStationLimit(packageName);
        // With no known limit, the header shows empty text rather than the format string with a
        // missing value.
        String string = stationLimit != null ? application.getString(AppStrings.suggestionsStationCount, stationLimit) : "";
        PendingIntent splashIntent = recentContentNotifier.getSplashIntent(application);
        // Header click target and text go on both layouts, so the collapsed and expanded views
        // show the same header.
        for (RemoteViews headerViews : (List<RemoteViews>) CollectionsKt.listOf(new RemoteViews[]{remoteViews, remoteViews2})) {
            headerViews.setOnClickPendingIntent(ActionIds.suggestionsHeader, splashIntent);
            headerViews.setTextViewText(ActionIds.suggestionsHeaderText, string);
        }
        List allViews = CollectionsKt.listOf(new RemoteViews[]{remoteViews, remoteViews2});
        // Per-station click targets are only set on the expanded layout.
        RecentContentNotifier.INSTANCE.setClickIntents(remoteViews2, suggestionIntent, suggestionIntent2, suggestionIntent3, suggestionIntent4);
        for (RemoteViews stationViews : (List<RemoteViews>) allViews) {
            // Both layouts get titles and image loads, and each load updates its own view in the
            // same notification.
            RecentContentNotifier.INSTANCE.bindStations(stationViews, notification, playableRecord, playableRecord2, playableRecord3, playableRecord4, dimension, screenWidth / 4);
        }
        // Posted before any image arrives; later Picasso callbacks update this same id.
        notificationManager.notify(1110, notification);
        // Tracking runs only after notify, so an analytics failure cannot prevent or undo the
        // notification.
        recentContentNotifier.runSafely(() -> trackNotificationShown());
    }
}
