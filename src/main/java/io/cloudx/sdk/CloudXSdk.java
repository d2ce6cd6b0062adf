/*
 * Serves as the static entry point through which apps set up the SDK and build ad objects.
 * initialize logs the app key and hands off to the SdkInitializer singleton. Each create method
 * logs the request and times only the construction of a BannerAdView or InterstitialAdImpl. It
 * reports that duration in milliseconds both as a method-call metric to MetricsCollector and as a
 * telemetry event queued on TelemetryMetricsCollector. Banner and MREC differ only in the AdType
 * given to BannerAdView and in the metric and event kinds.
 */
package io.cloudx.sdk;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import io.cloudx.sdk.internal.AdType;
import io.cloudx.sdk.internal.SdkInitializer;
import io.cloudx.sdk.internal.ads.banner.BannerAdView;
import io.cloudx.sdk.internal.ads.fullscreen.interstitial.InterstitialAdImpl;
import io.cloudx.sdk.internal.telemetry.TelemetryEvent;
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsCollector;
import io.cloudx.sdk.internal.tracker.metrics.MetricsCollector;
import io.cloudx.sdk.internal.tracker.metrics.MetricsData;
import io.cloudx.sdk.internal.tracker.metrics.MetricsType;

public final class CloudXSdk {
    /**
     * Every member is static, so this instance holds no state.
     */
    public static final CloudXSdk instance = new CloudXSdk();
    /**
     * Tag-only logger shared by all entry points, writing under "CloudX".
     */
    public static final Logger logger = io.cloudx.sdk.internal.Logger.instance.buildTagOnly("CloudX");

    public static final BannerView createBanner(Context context, String adUnitId) {
        logger.debug("createBanner(adUnitId=" + adUnitId + ")", null);
        // Only the constructor sits between the two nanoTime reads; logging and metric reporting
        // are not counted.
        long startTime = System.nanoTime();
        BannerAdView bannerAdView = new BannerAdView(context, adUnitId, AdType.BannerType.StandardBannerType.INSTANCE);
        long duration = System.nanoTime() - startTime;
        BannerAdView result = bannerAdView;
        MetricsCollector metricsCollector = MetricsCollector.Companion.getInstance();
        MetricsType.Method method = MetricsType.Method.CreateBanner.INSTANCE;
        MetricsData metricsData = new MetricsData();
        // The same duration goes to the method metric and to the telemetry event.
        long durationMs = duration / 1_000_000L;
        // Integer division truncates. For example, 2,500,000 ns becomes 2 ms, and any build under
        // 1 ms is reported as 0.
        metricsCollector.trackMethodCall(method, metricsData.durationMs(durationMs));
        TelemetryMetricsCollector.getInstance().enqueue(new TelemetryEvent.CreateBanner(durationMs));
        return result;
    }


    public static final BannerView createMrec(Context context, String adUnitId) {
        logger.debug("createMREC(adUnitId=" + adUnitId + ")", null);
        long startTime = System.nanoTime();
        // Same steps as createBanner, but with MrecType and the CreateMrec metric and event. The
        // log text spells the name createMREC.
        BannerAdView bannerAdView = new BannerAdView(context, adUnitId, AdType.BannerType.MrecType.INSTANCE);
        long duration = System.nanoTime() - startTime;
        BannerAdView result = bannerAdView;
        MetricsCollector metricsCollector = MetricsCollector.Companion.getInstance();
        MetricsType.Method method = MetricsType.Method.CreateMrec.INSTANCE;
        MetricsData metricsData = new MetricsData();
        long durationMs = duration / 1_000_000L;
        metricsCollector.trackMethodCall(method, metricsData.durationMs(durationMs));
        TelemetryMetricsCollector.getInstance().enqueue(new TelemetryEvent.CreateMrec(durationMs));
        return result;
    }

    public static final void initialize(@NotNull Context context, @NotNull KeyValue keyValue, final InitListener listener) {
        // Writes the app key into debug output, then delegates. Unlike the create methods, it
        // records no timing or metrics.
        logger.debug("initialize(appKey=" + keyValue.getKey() + ")", null);
        SdkInitializer.Companion.getInstance().initialize(context, keyValue, listener);
    }

    public static final InterstitialAd createInterstitial(Context context, String adUnitId) {
        logger.debug("createInterstitial(adUnitId=" + adUnitId + ")", null);
        long startTime = System.nanoTime();
        // The interstitial is built from the ad unit id alone.
        InterstitialAdImpl interstitialAd = new InterstitialAdImpl(adUnitId);
        long duration = System.nanoTime() - startTime;
        InterstitialAdImpl result = interstitialAd;
        MetricsCollector metricsCollector = MetricsCollector.Companion.getInstance();
        MetricsType.Method method = MetricsType.Method.CreateInterstitial.INSTANCE;
        MetricsData metricsData = new MetricsData();
        long durationMs = duration / 1_000_000L;
        metricsCollector.trackMethodCall(method, metricsData.durationMs(durationMs));
        TelemetryMetricsCollector.getInstance().enqueue(new TelemetryEvent.CreateInterstitial(durationMs));
        return result;
    }
}
