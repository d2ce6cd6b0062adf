/*
 * Supplies the list of analytics providers for the application through one shared INSTANCE created
 * in the static initializer.
 */
package com.tordato.countryradios.di;

import android.app.Application;

import com.garlano.ituner.managers.analytics.AnalyticsProvider;
import com.garlano.ituner.managers.analytics.internal.FirebaseEventTracker;
import com.tordato.adjust.AdjustModule;
import com.tordato.countryradios.analytics.CountryRadiosAnalytics;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AnalyticsModule {
    public static final AnalyticsModule INSTANCE;

    public final List<AnalyticsProvider> createAnalyticsTrackers(Application application) {
        // Each call builds new providers: first a Firebase event tracker bound to the application,
        // then the app's own analytics wrapping the Adjust tracker.
        return CollectionsKt.listOf(new AnalyticsProvider[]{new FirebaseEventTracker(application), new CountryRadiosAnalytics(AdjustModule.INSTANCE.getTracker())});
    }

    static {
        AnalyticsModule analyticsModule = new AnalyticsModule();
        INSTANCE = analyticsModule;
    }
}
