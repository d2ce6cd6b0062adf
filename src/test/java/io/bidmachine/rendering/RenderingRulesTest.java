/*
 * Checks single rules of the rendering components under Robolectric, one behaviour per test. The
 * rules cover building measurers and trackers from verification resources, the HTML form's load
 * and click reporting through its WebViewClient, countdown input, tiled and icon drawables, scope
 * lifetime, orientation, the counting runnable, HTTP error mapping, lazy logging, deep-link
 * fallbacks and a failed expand. Several tests record callbacks into one plain list, so the order
 * of events can be asserted as a whole. FakeRequest lets URL overrides be fired by hand.
 */
package io.bidmachine.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.bidmachine.rendering.internal.DispatcherHolder;
import io.bidmachine.rendering.internal.adform.AdForm;
import io.bidmachine.rendering.internal.adform.AdFormFactory;
import io.bidmachine.rendering.internal.adform.AdFormListener;
import io.bidmachine.rendering.internal.adform.html.HtmlAdForm;
import io.bidmachine.rendering.internal.state.LazyScopedState;
import io.bidmachine.rendering.internal.view.privacy.ActionButton;
import io.bidmachine.rendering.measurer.Measurer;
import io.bidmachine.rendering.measurer.MeasurerComposite;
import io.bidmachine.rendering.measurer.MeasurerFactory;
import io.bidmachine.rendering.measurer.ViewabilityTracker;
import io.bidmachine.rendering.model.AdConfig;
import io.bidmachine.rendering.model.AdType;
import io.bidmachine.rendering.model.RenderingError;
import io.bidmachine.rendering.model.VerificationResource;
import io.bidmachine.rendering.utils.ActivityUtils;
import io.bidmachine.rendering.utils.CountDownRunnable;
import io.bidmachine.rendering.utils.TiledDrawableLoader;
import io.bidmachine.util.CommonUtils;
import io.bidmachine.util.DispatcherProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlinx.coroutines.JobKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RenderingRulesTest {
    /**
     * Robolectric's application, used as the Context for every component built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void measurersAreMadeOnlyFromResourcesThatGiveOne() {
        List<WebView> registered = new ArrayList<>();
        // Scripts three outcomes by vendor. "broken" throws with the parameters as its message,
        // "none" gives no measurer, and any other vendor gives a measurer that adds the WebView it
        // is given to registered.
        MeasurerFactory factory = new MeasurerFactory() {
            @Override
            public Measurer createMeasurer(android.content.Context context, String vendor, String parameters) {
                if (vendor.equals("broken")) {
                    throw new IllegalStateException(parameters);
                }
                return vendor.equals("none") ? null : registered::add;
            }

            @Override
            public ViewabilityTracker createTracker(android.content.Context context, String vendor, String parameters) {
                return null;
            }
        };
        AdFormFactory forms = new AdFormFactory(app, null);
        // An empty resource list, and a list whose only resource yields no measurer, both give
        // null rather than an empty composite.
        assertNull(forms.createMeasurers(factory, Collections.emptyList()));
        assertNull(forms.createMeasurers(factory, Collections.singletonList(new VerificationResource("none", ""))));
        // Three resources give two measurers. The throwing "broken" vendor is skipped without
        // failing the call, and the two "omid" resources are kept apart even though they share a
        // vendor.
        Measurer composite = forms.createMeasurers(factory, Arrays.asList(
                new VerificationResource("broken", "x"), new VerificationResource("omid", "p"), new VerificationResource("omid", "q")));
        assertEquals(2, ((MeasurerComposite) composite).measurers.size());
        // createTrackers likewise gives null when the factory's only tracker is null.
        assertNull(forms.createTrackers(factory, Collections.singletonList(new VerificationResource("omid", "p"))));
    }

    @Test
    public void htmlFormReportsLoadAfterRegisteringTheWebViewAndLinksAsClicks() {
        List<String> events = new ArrayList<>();
        AdFormListener listener = new AdFormListener() {
            @Override
            public void onAdFormLoaded(AdForm adForm) {
                events.add("loaded");
            }

            @Override
            public void onAdFormLoadFailed(AdForm adForm, RenderingError error) {
                events.add("failed " + error);
            }
        };
        // Every vendor gets a measurer that logs "measure <vendor>" into the same events list as
        // the listener.
        MeasurerFactory factory = new MeasurerFactory() {
            @Override
            public Measurer createMeasurer(android.content.Context context, String vendor, String parameters) {
                return webView -> events.add("measure " + vendor);
            }

            @Override
            public ViewabilityTracker createTracker(android.content.Context context, String vendor, String parameters) {
                return null;
            }
        };
        // Mraid markup with one anchor and one verification resource, so exactly one measurer
        // entry is expected.
        AdConfig config = new AdConfig(AdType.Mraid, "<a href='https://example.com'>ad</a>", factory,
                Collections.singletonList(new VerificationResource("omid", "")), null);
        // RecordingTracker shares the events list, so its click and close entries interleave with
        // listener and measurer entries in one ordered log.
        HtmlAdForm form = (HtmlAdForm) new AdFormFactory(app, null).createAdForm("ad", config, listener,
                new RenderingExample.RecordingTracker(events), null);
        form.load();
        WebView webView = (WebView) form.getView();
        // The client comes from the Robolectric shadow, so page-finished and URL-override
        // callbacks can be fired directly instead of waiting on a real page load.
        WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();
        // Finishing the page is what leads to measurer registration and then to onAdFormLoaded;
        // the expected list needs "measure omid" before "loaded".
        client.onPageFinished(webView, "about:blank");
        client.shouldOverrideUrlLoading(webView, new FakeRequest("https://example.com"));
        client.shouldOverrideUrlLoading(webView, new FakeRequest("mraid://close"));
        assertEquals(Arrays.asList("measure omid", "loaded", "click https://example.com", "close"), events);
    }

    @Test
    public void countdownWithAnUnreadableTimeDoesNotStart() {
        List<String> events = new ArrayList<>();
        // The countdown form needs no markup or listener; it is made from its AdType alone.
        AdForm countdown = new AdFormFactory(app, null).createAdForm("ad", new AdConfig(AdType.Countdown, null, null, null, null),
                null, new RenderingExample.RecordingTracker(events), null);
        // "soon" cannot be read as a time, so nothing is scheduled: even after five seconds of
        // main-looper time the tracker records no event.
        countdown.start("soon");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(events.isEmpty());
    }

    @Test
    public void tiledDrawableRepeatsABase64Image() {
        // A base64 PNG data URI decodes to a BitmapDrawable that repeats horizontally.
        Drawable drawable = TiledDrawableLoader.INSTANCE.createTiledDrawable(app, "data:image/png;base64," + RenderingExample.pngBase64());
        assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) drawable).getTileModeX());
        // Text that does not decode as an image gives null, and so does a null source, rather than
        // an exception.
        assertNull(TiledDrawableLoader.INSTANCE.createTiledDrawable(app, "not an image!"));
        assertNull(TiledDrawableLoader.INSTANCE.createTiledDrawable(app, null));
    }

    @Test
    public void actionButtonScalesItsIconTo24dp() {
        ActionButton button = new ActionButton(app);
        // A 96x48 bitmap has a 2:1 ratio, so once its width is scaled to 24dp the height is half
        // of that; at density 1.0 that gives 24 by 12.
        Bitmap wide = Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888);
        button.setActionIcon(new BitmapDrawable(app.getResources(), wide));
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the button places its
        // action icon.
        Drawable icon = button.getCompoundDrawables()[2];
        int size = CommonUtils.dpToPx(app, 24f);
        assertEquals(size, icon.getIntrinsicWidth());
        assertEquals(size / 2, icon.getIntrinsicHeight());
        // Passing null removes the icon instead of keeping the previous one.
        button.setActionIcon(null);
        assertNull(button.getCompoundDrawables()[2]);
    }

    @Test
    public void scopeEndsWithItsComponent() {
        LazyScopedState state = new LazyScopedState("ad", new DispatcherHolder(DispatcherProvider.Companion.getInstance()));
        // The scope is created lazily but only once, so two calls return the same object.
        assertSame(state.getScope(), state.getScope());
        assertTrue(JobKt.isActive(state.getScope().getCoroutineContext()));
        // destroy ends the scope's job, so the same scope reports inactive afterwards.
        state.destroy();
        assertFalse(JobKt.isActive(state.getScope().getCoroutineContext()));
    }

    @Test
    public void orientationDefaultsToSensor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null orientation falls back to SCREEN_ORIENTATION_SENSOR, so rotation follows the
        // device.
        ActivityUtils.setOrientation(activity, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        ActivityUtils.setOrientation(activity, io.bidmachine.rendering.model.Orientation.Landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void countDownRunnableRunsFromTheNthCall() {
        AtomicInteger runs = new AtomicInteger();
        // With a count of 3, the wrapped action is skipped on the first two calls and runs on the
        // third and every later call, so four calls give two runs.
        CountDownRunnable runnable = new CountDownRunnable(3, runs::incrementAndGet);
        runnable.run();
        runnable.run();
        assertEquals(0, runs.get());
        runnable.run();
        runnable.run();
        assertEquals(2, runs.get());
    }

    @Test
    public void httpRequestReportsParserFailuresAndUnfollowableRedirectsAsErrors() throws Exception {
        // Binding the loopback server to port 0 lets the OS pick a free port, which is read back
        // through getAddress. /moved answers 301 with a Location that is not a URL, and every
        // other path answers 200 with "{}".
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/moved")) {
                exchange.getResponseHeaders().add("Location", "not a url");
                exchange.sendResponseHeaders(301, -1);
            } else {
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("{}".getBytes());
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The redirect cannot be followed, so the request reports an error carrying the 301
            // status line rather than succeeding or throwing.
            assertEquals("error Server response code - 301 Moved Permanently", RenderingExample.request(base + "/moved"));
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            List<Object> outcome = new ArrayList<>();
            // The parser throws IOException on a 200 response, which turns into onError with the
            // message "IOException: unreadable".
            new io.bidmachine.rendering.utils.HttpRequest.Builder(base + "/data", io.bidmachine.rendering.utils.HttpRequest.HttpMethod.Post)
                    .setParser(connection -> {
                        throw new java.io.IOException("unreadable");
                    })
                    .setCallback(new io.bidmachine.rendering.utils.HttpRequest.ResponseCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            outcome.add(data);
                            done.countDown();
                        }

                        @Override
                        public void onError(io.bidmachine.rendering.model.AdError2 error) {
                            outcome.add(error.getMessage());
                            done.countDown();
                        }
                    })
                    .execute();
            // The latch waits up to five seconds for whichever callback arrives; if none comes in
            // time, the assert fails.
            assertTrue(done.await(5, java.util.concurrent.TimeUnit.SECONDS));
            assertEquals(Collections.singletonList("IOException: unreadable"), outcome);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void internalLoggerBuildsMessagesOnlyWhenLoggingIsOn() {
        io.bidmachine.rendering.utils.InternalLogger logger = new io.bidmachine.rendering.utils.InternalLogger();
        AtomicInteger built = new AtomicInteger();
        // The message is a lambda that counts how often it is built, so the test can see whether
        // the logger evaluated it.
        kotlin.jvm.functions.Function0<String> message = () -> "built " + built.incrementAndGet();
        // Log2.enabled is a static switch; while it is off, error must not even build the message.
        io.bidmachine.rendering.internal.Log2.enabled = false;
        logger.error(this, message);
        assertEquals(0, built.get());
        io.bidmachine.rendering.internal.Log2.enabled = true;
        try {
            logger.error(this, message);
            logger.debug(null, message);
        } finally {
            io.bidmachine.rendering.internal.Log2.enabled = false;
        }
        List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogsForTag("Rendering");
        // error logs at WARN under the tag "Rendering", prefixed with the caller's simple class
        // name. debug with a null caller logs the bare message.
        assertEquals(android.util.Log.WARN, logs.get(0).type);
        assertEquals("RenderingRulesTest: built 1", logs.get(0).msg);
        assertEquals("built 2", logs.get(1).msg);
    }

    @Test
    public void deepLinksFallBackToIntentLinksAndPlainViews() {
        List<Object> results = new ArrayList<>();
        // An intent: URI is parsed into an Intent and started, so the DIAL action reaches the
        // started activity and the callback receives true.
        io.bidmachine.rendering.utils.DeepLinkHandler.openUrl(app, "intent:#Intent;action=android.intent.action.DIAL;end", results::add);
        assertEquals(android.content.Intent.ACTION_DIAL, Shadows.shadowOf(app).getNextStartedActivity().getAction());
        // A path with no scheme is still started with "/offer" as its data, and the callback again
        // receives true.
        io.bidmachine.rendering.utils.DeepLinkHandler.openUrl(app, "/offer", results::add);
        assertEquals("/offer", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList(true, true), results);
    }

    @Test
    public void expandThatCannotStartTellsTheView() {
        // A context whose startActivity always throws ActivityNotFoundException, so expand cannot
        // open its activity.
        android.content.ContextWrapper refusing = new android.content.ContextWrapper(app) {
            @Override
            public void startActivity(android.content.Intent intent) {
                throw new android.content.ActivityNotFoundException();
            }
        };
        io.bidmachine.rendering.ad.view.ExpandableView view = new io.bidmachine.rendering.ad.view.ExpandableView(refusing);
        view.expand();
        // After the failed start the view is told, and expanded stays false.
        assertFalse(view.expanded);
        // ExpandActivityLauncher keeps a reference to the view even though no activity was
        // started.
        assertSame(view, io.bidmachine.rendering.ad.view.ExpandActivityLauncher.getActivityRef().get());
    }

    /**
     * A minimal WebResourceRequest for driving shouldOverrideUrlLoading by hand: a main-frame GET
     * with a user gesture, not a redirect, with no headers, carrying only the parsed URL.
     */
    static final class FakeRequest implements android.webkit.WebResourceRequest {
        final android.net.Uri uri;

        FakeRequest(String url) {
            uri = android.net.Uri.parse(url);
        }

        @Override
        public android.net.Uri getUrl() {
            return uri;
        }

        @Override
        public boolean isForMainFrame() {
            return true;
        }

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public boolean hasGesture() {
            return true;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public java.util.Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }
}
