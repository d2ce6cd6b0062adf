/*
 * Runs eight demonstrations one after another from run(), each ending in one print() call that
 * adds its line to lines and echoes it to standard output. The demonstrations share only the
 * Application passed in and that list; each builds its own input. Several of them wait for
 * callbacks from other threads, either with a CountDownLatch capped at five seconds or by idling
 * Robolectric's main looper, so a callback that never comes shows up as a missing or null value in
 * the printed line.
 */
package io.bidmachine.rendering;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import io.bidmachine.rendering.ad.view.ExpandActivity;
import io.bidmachine.rendering.ad.view.ExpandableView;
import io.bidmachine.rendering.internal.DispatcherHolder;
import io.bidmachine.rendering.internal.adform.AdForm;
import io.bidmachine.rendering.internal.adform.AdFormFactory;
import io.bidmachine.rendering.internal.adform.AdFormListener;
import io.bidmachine.rendering.internal.event.ActionExecutor;
import io.bidmachine.rendering.internal.event.EventDispatcher;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.model.ActionType;
import io.bidmachine.rendering.model.AdConfig;
import io.bidmachine.rendering.model.AdError2;
import io.bidmachine.rendering.model.AdType;
import io.bidmachine.rendering.model.EventItem;
import io.bidmachine.rendering.model.EventType;
import io.bidmachine.rendering.model.MraidResponse;
import io.bidmachine.rendering.model.RenderingError;
import io.bidmachine.rendering.utils.DeepLinkHandler;
import io.bidmachine.rendering.utils.HttpRequest;
import io.bidmachine.rendering.utils.JsonModelParser;
import io.bidmachine.rendering.utils.TaskRunner;
import io.bidmachine.util.DispatcherProvider;
import io.bidmachine.utils.task.CancellableTask;
import io.bidmachine.utils.task.ScheduledTaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the rendering SDK's jobs through their public entries, on input it makes itself, the way
 * the SDK's host (not in this tree) would. Each job prints one line. It runs inside Robolectric:
 * main() runs RenderingExampleTest, which calls run(). Run it with
 * {@code mvn -B -o test -Dtest=RenderingExampleTest}.
 */
public final class RenderingExample {

    public final Application app;
    /**
     * Grows across calls and is never cleared, so a second run() returns the lines of both runs.
     */
    public final List<String> lines = new ArrayList<>();

    public RenderingExample(Application app) {
        this.app = app;
    }

    /**
     * Exits with 0 only when every test in RenderingExampleTest passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RenderingExampleTest.class);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public void print(String line) {
        lines.add(line);
        System.out.println("[example] " + line);
    }

    /**
     * Runs in this fixed order; an exception from one step ends run() before the later steps.
     */
    public List<String> run() throws Exception {
        adForms();
        deepLinks();
        httpRequests();
        mraidResponse();
        eventDispatcher();
        expandAndPlaceholder();
        taskRunner();
        scheduledTaskExecutor();
        return lines;
    }

    /** AdFormFactory.createAdForm for a label, an image and a countdown. */
    public void adForms() {
        // The listener and the tracker append to the same list, so load results and tracker calls
        // keep their relative order.
        List<String> events = new ArrayList<>();
        AdFormListener listener = new AdFormListener() {
            @Override
            public void onAdFormLoaded(AdForm adForm) {
                events.add("loaded " + adForm.getAdConfig().getAdType());
            }

            @Override
            public void onAdFormLoadFailed(AdForm adForm, RenderingError error) {
                events.add("failed " + adForm.getAdConfig().getAdType() + ": " + error);
            }
        };
        EventTracker tracker = new RecordingTracker(events);
        AdFormFactory factory = new AdFormFactory(app, null);
        AdForm label = factory.createAdForm("ad-1", new AdConfig(AdType.Label, "Sponsored", null, null, null), listener, tracker, null);
        label.load();
        // The image comes from a data URI holding the PNG that pngBase64 makes.
        AdForm image = factory.createAdForm("ad-1", new AdConfig(AdType.Image, "data:image/png;base64," + pngBase64(), null, null, null), listener, tracker, null);
        image.load();
        AdForm countdown = factory.createAdForm("ad-1", new AdConfig(AdType.Countdown, null, null, null, null), listener, tracker, null);
        countdown.load();
        countdown.start("0:02");
        // The text is read right after start("0:02"), before the looper moves; idling three
        // seconds then lets the two-second countdown run out before the events are printed.
        String shown = ((TextView) countdown.getView()).getText().toString();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        print("adForms: label '" + ((TextView) label.getView()).getText() + "', countdown showed " + shown + "s; " + events);
    }

    /** DeepLinkHandler.openUrl on a web link, a scheme-less address, an app link and an mraid command. */
    public void deepLinks() {
        List<Object> results = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        // An upper-case scheme, no scheme, a market: link and an mraid: command; after each, at
        // most one started activity is taken, or "-" is noted when none was started.
        for (String url : Arrays.asList("HTTPS://example.com/offer", "example.com/page", "market://details?id=com.example", "mraid://close")) {
            DeepLinkHandler.openUrl(app, url, results::add);
            Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
            opened.add(intent != null ? intent.getDataString() : "-");
        }
        print("deepLinks: opened " + opened + ", callbacks " + results);
    }

    /** HttpRequest against a server on 127.0.0.1: a redirect to a body, a 204 and a 404. */
    public void httpRequests() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, and baseUrl is built
        // from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // Synchronized because the handler runs on the server's threads while the test thread
        // reads the list.
        List<String> agents = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            agents.add(path + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            // request() adds n=1, so /data answers "hello n=1"; /redirect answers 302 with a
            // Location to /data that carries the same query.
            byte[] body = ("hello " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            if (path.equals("/redirect")) {
                exchange.getResponseHeaders().add("Location", baseUrl + "/data?" + exchange.getRequestURI().getQuery());
                // A length of -1 sends headers only; /ping and unknown paths answer the same way
                // with 204 and 404.
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/data")) {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else if (path.equals("/ping")) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        try {
            // Set before the requests, since request() reads it back through getUserAgent; agents
            // records the header each path received, including the request after the redirect.
            RenderingSdk.userAgent = "ExampleAgent/1.0";
            List<String> outcomes = new ArrayList<>();
            for (String path : Arrays.asList("/redirect", "/ping", "/missing")) {
                outcomes.add(path + " -> " + request(baseUrl + path));
            }
            print("httpRequests: " + outcomes + ", user agents " + agents);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Blocks up to five seconds for one callback; the one-element array carries the outcome out of
     * the callback, and null is returned if neither callback fired in time.
     */
    public static String request(String url) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        String[] outcome = new String[1];
        HttpRequest.Builder builder = new HttpRequest.Builder(url, HttpRequest.HttpMethod.Get)
                .setUserAgent(RenderingSdk.getUserAgent())
                .setParser(new HttpRequest.StringResponseParser())
                .setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        outcome[0] = "ok " + data;
                        done.countDown();
                    }

                    @Override
                    public void onError(AdError2 error) {
                        outcome[0] = "error " + error;
                        done.countDown();
                    }
                });
        // This is the query the test server echoes back in its body.
        builder.queryParams.put("n", "1");
        builder.execute();
        done.await(5, TimeUnit.SECONDS);
        return outcome[0];
    }

    /** JsonModelParser.parse on an MRAID "response" with an icon. */
    public void mraidResponse() {
        // Three actions: an open with a base64 icon, an unknown type and an upper-case COPY type;
        // each parsed action prints as type:title, with +icon when an icon came through, and a
        // lone "{" shows what parse gives for broken JSON.
        String json = "{\"title\":\"Get the app\",\"subtitle\":\"Free\",\"actions\":["
                + "{\"type\":\"open\",\"title\":\"Install\",\"data\":\"market://details?id=x\",\"icon\":\"" + pngBase64() + "\"},"
                + "{\"type\":\"unknown\",\"title\":\"Skipped\"},"
                + "{\"type\":\"COPY\",\"title\":\"Copy code\",\"data\":\"CODE42\"}]}";
        MraidResponse response = JsonModelParser.parse(json);
        List<String> actions = new ArrayList<>();
        for (MraidResponse.Action action : response.actions) {
            actions.add(action.type + ":" + action.title + (action.icon != null ? "+icon" : ""));
        }
        print("mraidResponse: " + response.title + " / " + response.subtitle + " " + actions + ", broken json -> " + JsonModelParser.parse("{"));
    }

    /** EventDispatcher: a click with a permission request between two tracking items; a blocked skip. */
    public void eventDispatcher() throws InterruptedException {
        // Synchronized because the executor may be called from the scope's default-dispatcher
        // threads; the latch waits for two execute calls or five seconds.
        List<String> executed = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(2);
        ActionExecutor executor = new ActionExecutor() {
            @Override
            public void execute(EventType event, EventItem item, Object... args) {
                executed.add(event + " " + item.getData() + " " + Arrays.toString(args));
                done.countDown();
            }

            @Override
            public void executeWithPermission(EventItem item, EventType event, String permissionName,
                                              List<EventItem> remainingItems, Function1<? super List<EventItem>, Unit> onResult) {
                // The permission request is answered at once with null rather than after a user's
                // choice.
                executed.add("ask " + item.getData() + " for " + permissionName);
                onResult.invoke(null);
            }
        };
        Map<EventType, List<EventItem>> listeners = new EnumMap<>(EventType.class);
        listeners.put(EventType.OnClick, Arrays.asList(
                new EventItem("https://track.example/click", ActionType.Track),
                new EventItem("android.permission.CAMERA", ActionType.RequestPermission),
                new EventItem("blocked-by-filter", ActionType.Track),
                new EventItem("https://track.example/click2", ActionType.Track)));
        listeners.put(EventType.OnSkip, Collections.singletonList(new EventItem("https://track.example/skip", ActionType.Track)));
        // The second argument matches only "blocked-by-filter"; the third is true when the first
        // track argument is OnSkip. The skip is sent before the click.
        EventDispatcher dispatcher = new EventDispatcher("session-1",
                data -> "blocked-by-filter".equals(data),
                trackArgs -> ((List<?>) trackArgs).get(0) == EventType.OnSkip,
                executor,
                CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()),
                new DispatcherHolder(DispatcherProvider.Companion.getInstance()),
                listeners);
        dispatcher.onSkip();
        dispatcher.onClick(1500);
        done.await(5, TimeUnit.SECONDS);
        print("eventDispatcher: " + executed);
    }

    /** ExpandActivityLauncher and ExpandActivity: the ad goes full screen and back to its slot (ViewPlaceholder). */
    public void expandAndPlaceholder() {
        // The ad sits at index 1 between two plain views, so a printed slot of 1 shows it came
        // back to its own place.
        FrameLayout parent = new FrameLayout(app);
        parent.addView(new View(app));
        ExpandableView ad = new ExpandableView(app);
        parent.addView(ad);
        parent.addView(new View(app));
        ad.expand();
        // expand() starts an activity; that intent is taken from the queue and used to build
        // ExpandActivity.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        ActivityController<ExpandActivity> controller = Robolectric.buildActivity(ExpandActivity.class, intent).setup();
        // Measured while the expanded activity is up: a different parent means the ad was moved
        // out of its slot.
        boolean fullScreen = ad.getParent() != parent;
        controller.get().findViewById(ViewIds.closeButton).performClick();
        controller.pause().stop().destroy();
        // The regex drops everything up to the last dot, leaving the simple class name.
        print("expand: started " + intent.getComponent().getClassName().replaceAll(".*\\.", "") + ", full screen " + fullScreen
                + ", back in slot " + parent.indexOfChild(ad) + ", expanded " + ad.expanded);
    }

    /** TaskRunner: a background task posts its result to a callback on the main thread; a cancelled delayed task never runs. */
    public void taskRunner() throws InterruptedException {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch posted = new CountDownLatch(1);
        Runnable cancelled = () -> seen.add("cancelled task ran");
        // The same Runnable instance is scheduled 200 ms ahead and then cancelled; the 300 ms
        // sleep below outlasts that delay, so a run would have shown in seen.
        TaskRunner.executeDelayed(cancelled, 200);
        TaskRunner.cancelTask(cancelled);
        // Sums 1 to 10, which is 55, then posts it; the latch counts down only after postResult,
        // so the await below ends after the post was made.
        TaskRunner.executeTask(() -> {
            int sum = 0;
            for (int i = 1; i <= 10; i++) {
                sum += i;
            }
            TaskRunner.postResult(sum, result -> seen.add("result " + result + " on main " + (android.os.Looper.myLooper() == android.os.Looper.getMainLooper())));
            posted.countDown();
        });
        posted.await(5, TimeUnit.SECONDS);
        Thread.sleep(300);
        // Runs what was posted to the main looper, where the callback records whether it ran on
        // the main thread.
        ShadowLooper.idleMainLooper();
        print("taskRunner: " + seen);
    }

    /** ScheduledTaskExecutor: a task scheduled twice runs once, from its latest schedule. */
    public void scheduledTaskExecutor() throws InterruptedException {
        ScheduledTaskExecutor executor = new ScheduledTaskExecutor();
        CountDownLatch done = new CountDownLatch(1);
        long start = System.nanoTime();
        long[] ranAfterMs = new long[1];
        CancellableTask task = new CancellableTask() {
            @Override
            public void perform() {
                ranAfterMs[0] = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                done.countDown();
            }
        };
        // Scheduled 5 s ahead, cancelled, then scheduled 50 ms ahead; one run between 50 ms and 5
        // s prints as ~50.
        executor.schedule(task, 5, TimeUnit.SECONDS);
        executor.cancel(task);
        executor.schedule(task, 50, TimeUnit.MILLISECONDS);
        done.await(5, TimeUnit.SECONDS);
        // If the task never ran within the five-second wait, ranAfterMs stays 0 and prints as 0;
        // futures.size() shows how many schedules remain pending.
        print("scheduledTaskExecutor: ran once after " + (ranAfterMs[0] >= 50 && ranAfterMs[0] < 5000 ? "~50" : ranAfterMs[0]) + " ms, pending " + executor.futures.size());
    }

    public static String pngBase64() {
        // A 4 by 4 blue image compressed to PNG; NO_WRAP keeps the base64 on one line so that it
        // fits in a data URI and in a JSON string.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Records each tracker call as a short label in the shared list, in call order.
     */
    public static final class RecordingTracker implements EventTracker {
        public final List<String> events;

        public RecordingTracker(List<String> events) {
            this.events = events;
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onClick(String url) {
            events.add("click " + url);
        }

        @Override
        public void onViewableChanged(boolean isViewable) {
            events.add("viewable " + isViewable);
        }

        @Override
        public void onExpand() {
            events.add("expand");
        }
    }
}
