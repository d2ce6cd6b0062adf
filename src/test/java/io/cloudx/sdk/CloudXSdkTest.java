/*
 * Drives the public SDK end to end under Robolectric against a local backend. It covers init
 * failures and success, a banner and an interstitial through load, display and revenue, and an
 * auction with no bid. The methods run in name order, a to d, and share one backend server and the
 * process-wide SDK, so later tests see the state earlier ones leave. Every listener appends to one
 * list, calls. await polls that list while advancing the main looper, and posted searches the
 * requests the server recorded. Each test initializes through initialize, which also clears calls.
 */
package io.cloudx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.cloudx.backend.AdBackendServer;
import io.cloudx.sdk.internal.privacy.ConsentInfo;
import io.cloudx.sdk.internal.privacy.GdprInfo;
import io.cloudx.sdk.internal.privacy.PrivacyInfo;
import io.cloudx.sdk.internal.renderer.StaticAdActivity;
import io.cloudx.sdk.internal.testing.DebugConfig;
import io.cloudx.sdk.internal.testing.ServiceEndpoint;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK as the app's ad stack calls it: initialize, then banners and interstitials, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CloudXSdkTest {
    private AdBackendServer server;
    private Application app;
    /** Every callback the SDK made, in order, as "name detail". */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void pointAtTheBackend() throws Exception {
        server = AdBackendServer.shared();
        // Points the SDK's config request at the local server. The setting is static, so it holds
        // for every SDK call that follows.
        DebugConfig.config = new ServiceEndpoint.CustomEndpoint(server.configUrl());
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The SDK's privacy sources are process-wide and keep the application they were first built
     * with; later test classes get a new application, so they are let go here.
     */
    @AfterClass
    public static void releaseThePrivacySources() {
        GdprInfo.Factory.provider.instance = null;
        PrivacyInfo.Factory.provider.instance = null;
        ConsentInfo.Factory.provider.instance = null;
    }

    /**
     * Polls for at most 20 seconds of wall time. Each round advances the main looper's clock by 10
     * ms, running whatever falls due, then sleeps 10 ms of real time so background threads can
     * progress. On timeout, the failure lists the calls so far and the first 60 characters of each
     * recorded request.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; calls: " + calls + " requests: " + server.requests.stream().map(r -> r.substring(0, Math.min(60, r.length()))).collect(java.util.stream.Collectors.toList()));
            Thread.sleep(10);
        }
    }

    /**
     * This is a prefix match, so "init" matches both initSucceeded and initFailed, and "load"
     * matches both loaded and loadFailed. A wait ends on either outcome and the assertion that
     * follows decides.
     */
    private boolean called(String prefix) {
        for (String call : calls) if (call.startsWith(prefix)) return true;
        return false;
    }

    private InitListener initListener() {
        return new InitListener() {
            @Override public void onInitSucceeded(SdkConfig config) { calls.add("initSucceeded"); }
            @Override public void onInitFailed(AdError error) { calls.add("initFailed " + error.getCode().getName()); }
        };
    }

    private void initialize() throws InterruptedException {
        CloudXSdk.initialize(app, KeyValue.Companion.builder("app-key").build(), initListener());
        // Waits for either outcome and fails unless it was a success. Clearing calls leaves each
        // test only its own callbacks.
        await("init", () -> called("init"));
        assertTrue(calls.toString(), calls.contains("initSucceeded"));
        calls.clear();
    }

    /**
     * Looks only at requests recorded from index from onward, so requests from earlier tests do
     * not count. Each request is recorded as the path, a space and the body, and matching on the
     * path plus the space stops one path from matching a longer one.
     */
    private boolean posted(int from, String path, String text) {
        return server.requests.subList(from, server.requests.size()).stream().anyMatch(r -> r.startsWith(path + " ") && r.contains(text));
    }

    @Test
    public void a_sdkDisabledByTheBackendFailsInitAndALaterInitSucceedsAndSendsItsMetricsAndLogLines() throws Exception {
        // Taken before the first call, so posted searches only this test's requests.
        int from = server.requests.size();
        CloudXSdk.initialize(app, KeyValue.Companion.builder(" ").build(), initListener());
        await("blank key", () -> called("init"));
        assertEquals("[initFailed INVALID_APP_KEY]", calls.toString());
        calls.clear();

        // The server answers this key as disabled, so init fails with SDK_DISABLED. The next init,
        // with a normal key, must still succeed.
        server.disableSdk("off-key");
        CloudXSdk.initialize(app, KeyValue.Companion.builder("off-key").build(), initListener());
        await("init failure", () -> called("init"));
        assertEquals("[initFailed SDK_DISABLED]", calls.toString());

        calls.clear();
        initialize();
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/sdk ")));
        // The config's telemetry and remote-log settings: the init's metric and the SDK's log lines are sent.
        await("metrics and log lines", () -> posted(from, "/metrics", "\"method_init\"") && posted(from, "/log", "\"level\":\"INFO\""));
    }

    @Test
    public void b_bannerLoadsFromTheAuctionShowsAndPaysRevenue() throws Exception {
        initialize();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView banner = CloudXSdk.createBanner(activity, "cx-banner");
        banner.setListener(new AdListener() {
            @Override public void onAdLoaded(AdInfo ad) { calls.add("loaded " + ad.getNetworkName()); }
            @Override public void onAdLoadFailed(String adUnitId, AdError error) { calls.add("loadFailed " + error.getCode().getName()); }
            @Override public void onAdExpired(AdInfo ad) { calls.add("expired"); }
            @Override public void onAdDisplayed(AdInfo ad) { calls.add("displayed"); }
            @Override public void onAdClicked(AdInfo ad) { calls.add("clicked"); }
        });
        banner.setRevenueListener(ad -> calls.add("revenue " + ad.getRevenue()));
        activity.setContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The test never calls load; it waits after the banner is attached. It stops on revenue or
        // on a load failure, so a failure ends the wait at once instead of timing out.
        await("banner revenue", () -> called("revenue") || called("loadFailed"));
        // The expected network name and revenue are what the local backend's auction returns.
        assertTrue(calls.toString(), calls.contains("loaded CloudX") && calls.contains("revenue 1.25"));
        // The auction request must carry the banner's ad unit id.
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/auction ") && r.contains("\"adUnitId\":\"cx-banner\"")));
        banner.destroy();
    }

    private FullscreenListener fullscreenListener() {
        return new FullscreenListener() {
            @Override public void onAdLoaded(AdInfo ad) { calls.add("loaded " + ad.getNetworkName()); }
            @Override public void onAdLoadFailed(String adUnitId, AdError error) { calls.add("loadFailed " + error.getCode().getName()); }
            @Override public void onAdExpired(AdInfo ad) { calls.add("expired"); }
            @Override public void onAdDisplayed(AdInfo ad) { calls.add("displayed"); }
            @Override public void onAdDisplayFailed(AdInfo ad, AdError error) { calls.add("displayFailed " + error.getCode().getName()); }
            @Override public void onAdClicked(AdInfo ad) { calls.add("clicked"); }
            @Override public void onAdHidden(AdInfo ad) { calls.add("hidden"); }
        };
    }

    @Test
    public void c_interstitialLoadsShowsInItsActivityAndIsDismissed() throws Exception {
        initialize();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd ad = CloudXSdk.createInterstitial(activity, "cx-interstitial");
        ad.setListener(fullscreenListener());
        ad.setRevenueListener(info -> calls.add("revenue " + info.getRevenue()));
        ad.load();
        await("interstitial load", () -> called("load"));
        assertEquals("[loaded CloudX]", calls.toString());
        assertTrue(ad.isReady());

        ad.show(activity);
        // The renderer starts its activity from the context the SDK was initialized with (an earlier
        // test's application under Robolectric); the activity takes its view from the renderer.
        await("display", () -> called("displayed"));
        // Robolectric records a started activity without creating it, so the test builds the ad
        // activity itself once display is reported.
        Activity shown = Robolectric.buildActivity(StaticAdActivity.class).setup().get();

        // The close control is found as the first Button in the activity's view tree.
        Button close = findButton(shown.getWindow().getDecorView());
        assertNotNull(close);
        close.performClick();
        await("hide", () -> called("hidden"));
        // Revenue is reported after display and before the ad is hidden.
        assertEquals("[loaded CloudX, displayed, revenue 1.25, hidden]", calls.toString());
        ad.destroy();
    }

    @Test
    public void d_anAuctionWithoutABidEndsInNoFill() throws Exception {
        initialize();
        // The server is shared by all tests, so the no-fill setting is undone in finally even if
        // an assertion fails.
        server.noFill("cx-interstitial");
        try {
            // Created with the application context instead of an activity, which loading accepts.
            InterstitialAd ad = CloudXSdk.createInterstitial(app, "cx-interstitial");
            ad.setListener(fullscreenListener());
            ad.load();
            await("no fill", () -> called("load"));
            assertEquals("[loadFailed NO_FILL]", calls.toString());
            ad.destroy();
        } finally {
            server.fill("cx-interstitial");
        }
    }

    /**
     * Depth-first search in child order. It returns the first Button it meets, or null when the
     * tree has none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
