package io.cloudx.sdk.internal

import io.cloudx.sdk.internal.ads.banner.BannerAdFactory
import io.cloudx.sdk.internal.ads.fullscreen.interstitial.InterstitialAdFactory
import io.cloudx.sdk.internal.ads.fullscreen.rewarded.RewardedAdDependencies
import io.cloudx.sdk.internal.ads.nativead.NativeAdDependencies
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.ilrd.IlrdTracker
import io.cloudx.sdk.internal.privacy.PrivacyForwarder
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker

/**
 * Context for the SDK service. Contains trackers, factories and other components for managing ads functionality.
 */
internal data class CXSdkContext(
	val config: Config,
	val metricsTracker: MetricsTracker,
	val bannerManagerFactory: BannerAdFactory,
	val interstitialManagerFactory: InterstitialAdFactory,
	val rewardedManagerFactory: RewardedAdDependencies,
	val nativeManagerFactory: NativeAdDependencies,
	val eventTracker: EventTracker,
	val eventTelemetryTracker: EventTelemetryTracker,
	val metricsTelemetryTracker: MetricsTracker2,
	internal val adapterPrivacyForwarder: PrivacyForwarder,
	val ilrdTracker: IlrdTracker?,
)
