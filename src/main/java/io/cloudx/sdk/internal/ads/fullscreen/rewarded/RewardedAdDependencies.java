/*
 * Bundles everything a rewarded ad needs into one immutable holder: the application context, the
 * placement id, the config and initialization data, the session, metric, event, win-loss and
 * telemetry trackers, the tracking-field resolver and the bid client. The constructor stores each
 * argument in a final public field. The only transformation is on the context, so consumers share
 * one fixed set of collaborators for the ad's lifetime.
 */
package io.cloudx.sdk.internal.ads.fullscreen.rewarded;

import android.content.Context;

import io.cloudx.sdk.internal.bid.BidClient;
import io.cloudx.sdk.internal.config.Config;
import io.cloudx.sdk.internal.initialization.InitializationData;
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker;
import io.cloudx.sdk.internal.telemetry.MetricsTracker2;
import io.cloudx.sdk.internal.tracker.EventTracker;
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker;
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver;
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker;
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker;

/**
 * All fields are final and set once, so the holder can be passed between components without any of
 * them rebinding a dependency.
 */
public final class RewardedAdDependencies {
    public final Context appContext;
    public final String placementId;
    public final Config config;
    public final InitializationData initializer;
    public final SessionMetricsTracker sessionMetrics;
    public final MetricsTracker metrics;
    public final EventTracker eventTracker;
    public final WinLossTracker winLossTracker;
    public final EventTelemetryTracker telemetry;
    public final MetricsTracker2 telemetryLogger;
    public final TrackingFieldResolver trackingFields;
    public final BidClient bidder;

    public RewardedAdDependencies(Context context, String placementId, Config config, InitializationData initializationData, SessionMetricsTracker sessionMetricsTracker, MetricsTracker metricsTracker, EventTracker eventTracker, WinLossTracker winLossTracker, EventTelemetryTracker eventTelemetryTracker, MetricsTracker2 metricsTracker2, TrackingFieldResolver trackingFieldResolver, BidClient bidClient) {
        // Keeps the application context rather than the one passed in, so a long-lived ad does not
        // hold an Activity alive; a null context throws here.
        this.appContext = context.getApplicationContext();
        // The remaining arguments are stored as given, without null checks or copies.
        this.placementId = placementId;
        this.config = config;
        this.initializer = initializationData;
        this.sessionMetrics = sessionMetricsTracker;
        this.metrics = metricsTracker;
        this.eventTracker = eventTracker;
        this.winLossTracker = winLossTracker;
        this.telemetry = eventTelemetryTracker;
        this.telemetryLogger = metricsTracker2;
        this.trackingFields = trackingFieldResolver;
        this.bidder = bidClient;
    }
}
