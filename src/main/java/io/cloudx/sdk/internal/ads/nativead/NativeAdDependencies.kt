/*
 * Bundles everything a native ad unit needs: its ad unit id, config, initialization data,
 * trackers, tracking-field resolver and bid client. It holds them for later use and performs no
 * work at construction.
 */
package io.cloudx.sdk.internal.ads.nativead

import android.content.Context
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.bid.BidClient
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.initialization.InitializationData
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker

/**
 * All dependencies are stored as private fields.
 */
internal class NativeAdDependencies(
    context: Context,
    private val adUnitId: String,
    private val config: Config,
    private val sdkComponents: InitializationData,
    private val sessionMetricsTracker: SessionMetricsTracker,
    private val metricsTracker: MetricsTracker,
    private val eventTracker: EventTracker,
    private val winLossTracker: WinLossTracker,
    private val telemetryTracker: EventTelemetryTracker,
    private val telemetryReporter: MetricsTracker2,
    private val trackingFieldResolver: TrackingFieldResolver,
    private val bidClient: BidClient,
) {
    /**
     * The application context is kept rather than the one passed in, so an Activity is not held by
     * this object.
     */
    private val context: Context = context.applicationContext

    /**
     * The set lists one network.
     */
    companion object {
        // Networks supported for native ads
        private val supportedAdTypes: Set<AdNetwork> = setOf(
            AdNetwork.Meta
        )
    }
}
