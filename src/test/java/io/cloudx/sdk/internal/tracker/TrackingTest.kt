/*
 * Runs the SDK's tracking and telemetry paths against a local HTTP server that records each
 * request as its path, a space, then its body. TrackingFieldResolver turns per-auction request,
 * response, SDK and config data into ordered field values. The win/loss, event, crash, log and
 * metrics trackers send those values, or their own JSON, to the server. Several tests build a new
 * tracker over the same JsonLineStore file, so sends that failed in one session are found again in
 * the next. The two polling helpers let asynchronous sends finish before asserting, and give up
 * after a deadline rather than hanging.
 */
package io.cloudx.sdk.internal.tracker

import android.content.Context
import android.os.Looper
import io.cloudx.backend.AdBackendServer
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.bid.Bid
import io.cloudx.sdk.internal.geo.GeoInfo
import io.cloudx.sdk.internal.privacy.ConsentManager2
import io.cloudx.sdk.internal.store.JsonLineStore
import io.cloudx.sdk.internal.telemetry.CrashTelemetryTracker
import io.cloudx.sdk.internal.telemetry.EventPoster
import io.cloudx.sdk.internal.telemetry.EventTelemetryEndpoints
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTracker2
import io.cloudx.sdk.internal.telemetry.PendingTelemetryEvent
import io.cloudx.sdk.internal.telemetry.TelemetryAuctionContext
import io.cloudx.sdk.internal.telemetry.TelemetryBatchSender
import io.cloudx.sdk.internal.telemetry.TelemetryEvent
import io.cloudx.sdk.internal.telemetry.TelemetryHttpSender
import io.cloudx.sdk.internal.telemetry.TelemetryMetricConfig
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsCollector
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsConfig
import io.cloudx.sdk.internal.telemetry.TelemetrySdkContext
import io.cloudx.sdk.internal.time.ElapsedTimer
import io.cloudx.sdk.internal.util.DeviceInfo
import io.cloudx.sdk.LogLevel2
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.remotelog.RemoteLogConfig
import io.cloudx.sdk.internal.remotelog.RemoteLogHandler
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryPoster
import io.cloudx.sdk.internal.tracker.metrics.MetricsCollector
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import io.cloudx.sdk.internal.tracker.bulk.EventAM
import io.cloudx.sdk.internal.tracker.bulk.EventTrackerBulkApi
import io.cloudx.sdk.internal.tracker.crash.CrashReportingService
import io.cloudx.sdk.internal.tracker.crash.CrashTracker
import io.cloudx.sdk.internal.tracker.winloss.BidLifecycleEvent
import io.cloudx.sdk.internal.tracker.winloss.LossReason
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: AdBackendServer
    /**
     * Every tracker in this file shares this SDK context. Its fourth value, 3.2.0, is the
     * sdkVersion that the loss telemetry test reads back.
     */
    private val sdk = TelemetrySdkContext("app", "1", "1", "3.2.0", null, "android", null, "dev", "phone", "15", "", null, null, 1f, true, 35, null)

    @Before
    fun start() {
        // A new server for each test, so request lists and failure settings never carry over
        // between tests.
        server = AdBackendServer().start()
    }

    @After
    fun stop() = server.stop()

    private fun url(path: String) = server.baseUrl() + path

    /** Bodies the stand-in got on [path], waiting up to 15 s for [count] of them. */
    private fun received(path: String, count: Int = 1): List<String> {
        // The deadline is 15 s from now. At the deadline the loop returns whatever has arrived, so
        // a short list fails the caller's assertion instead of blocking.
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            // Each request is stored as the path, a space, then the body. The trailing space in
            // the prefix stops /telemetry/loss from also matching a longer path, and
            // substringAfter keeps only the body.
            val bodies = server.requests.filter { it.startsWith("$path ") }.map { it.substringAfter(' ') }
            if (bodies.size >= count || System.currentTimeMillis() > deadline) return bodies
            // Keeps draining the looper while waiting, so the sends being awaited can make
            // progress.
            settle(50)
        }
    }

    /** Lets the SDK's coroutines (on the main looper) and their network calls run for [ms]. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            // idle runs the queued looper work and the 10 ms sleep gives background network
            // threads time. The do-while loop means even settle(0) idles once.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * Session, version, device and connection values are fixed. Only the tracker list varies per
     * test, and accountId comes from rawTrackingFields. The consent manager gets empty geo data.
     */
    private fun resolver(trackers: List<String>) = TrackingFieldResolver(
        sessionId = "s-1", sdkVersion = "3.2.0", appKey = "key", deviceType = "phone", connectionTypeId = 4,
        sdkType = "", loggerNameProvider = { null }, trackers = trackers,
        rawTrackingFields = JSONObject().put("accountId", "acc-1"), hashedGeoIp = "h4sh",
        privacyManager = ConsentManager2(context, GeoInfo(emptyMap(), emptyMap(), null)),
    )

    /**
     * The win/loss test reads back the id and the 1.25 price; the other constructor values play no
     * part in any assertion.
     */
    private fun bid(id: String) = Bid(id, "<html/>", 1.25, AdNetwork.CloudX, 1, android.os.Bundle(), JSONObject(), null, null, null, null, null, "")

    @Test
    fun trackingPayloadResolvesEachConfiguredField() {
        // Six trackers give six values joined by ';'. sdk.unknown has no source, so the payload
        // ends in an empty field after acc-1.
        val resolver = resolver(listOf("sdk.auctionId", "bidRequest.app.bundle", "bid.price", "sdk.placement", "config.accountId", "sdk.unknown"))
        resolver.setRequestData("a-1", JSONObject().put("app", JSONObject().put("bundle", "com.example")))
        // The response holds two bids, and the price is picked by bid id: b-1 yields 1.5, not the
        // first bid's 9.
        resolver.setResponseData("a-1", JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid",
            JSONArray().put(JSONObject().put("id", "other").put("price", 9)).put(JSONObject().put("id", "b-1").put("price", 1.5))))))
        resolver.setSdkParam("a-1", "sdk.placement", "home")

        // The fields follow the tracker list in order: the auction id, the bundle from the
        // request, the price of b-1, the placement param, then the account from the raw fields.
        assertEquals("a-1;com.example;1.5;home;acc-1;", resolver.buildPayload("a-1", "b-1"))
        // Without a bid id the bid's fields stay empty, but every field keeps its place.
        assertEquals("a-1;com.example;;home;acc-1;", resolver.buildPayload("a-1"))
    }

    @Test
    fun winLossEventCarriesConfiguredFieldsAndReason() {
        val resolver = resolver(emptyList())
        resolver.setSdkParam("a-1", "sdk.placement", "home")
        // The map's keys become JSON keys in the body and its values are resolver fields, so
        // placement and account are filled from sdk.placement and config.accountId. The pending
        // store uses identity converters.
        val tracker = WinLossTracker.create(context, "key", url("/winloss"), mapOf("placement" to "sdk.placement", "account" to "config.accountId"),
            resolver, JsonLineStore(File(context.filesDir, "winloss.jsonl"), { it }, { it }))

        // A single loss event. Besides the mapped fields, the body gets the event name, the
        // reason's numeric code and the bid's 1.25 price.
        tracker.sendEvent("a-1", bid("b-1"), BidLifecycleEvent.LOSS, LossReason.LOST_TO_HIGHER_BID)

        val body = JSONObject(received("/winloss").single())
        assertEquals("home", body.getString("placement"))
        assertEquals("acc-1", body.getString("account"))
        assertEquals("loss", body.getString("event"))
        assertEquals(LossReason.LOST_TO_HIGHER_BID.code, body.getInt("lossReason"))
        assertEquals(1.25, body.getDouble("price"), 0.0)
    }

    /**
     * Only the loss and error endpoints are given URLs. With retryCount = 0, the error test below
     * expects exactly one request per send.
     */
    private fun telemetry(store: JsonLineStore<PendingTelemetryEvent>, oncePerAuction: Set<String> = emptySet()) = EventTelemetryTracker(
        sdk, "", EventTelemetryEndpoints(null, null, null, url("/telemetry/loss"), null, null, null, url("/telemetry/error")),
        TelemetryBatchSender(context, "key", retryCount = 0), store, ElapsedTimer(), oncePerAuction,
    )

    /**
     * Pending events are saved as JSON lines in a file under filesDir, so each tracker built on
     * this store sees what earlier trackers left there.
     */
    private fun telemetryStore() = JsonLineStore(File(context.filesDir, "telemetry.jsonl"), PendingTelemetryEvent::toJson, { PendingTelemetryEvent.parse(it) })

    @Test
    fun lossTelemetryReachesBackendOncePerAuction() {
        // loss is listed in oncePerAuction, which limits loss telemetry to one send per auction
        // id.
        val tracker = telemetry(telemetryStore(), oncePerAuction = setOf("loss"))
        val auction = TelemetryAuctionContext("a-1", "cx-banner")

        tracker.sendLoss(auction, "", "bid-payload", LossReason.INTERNAL_ERROR)
        // The same auction reports a second loss, and it is suppressed.
        tracker.sendLoss(auction, "", "bid-payload", LossReason.INTERNAL_ERROR)

        // The loss body is a JSON array of events, and this send holds one event.
        val event = JSONArray(received("/telemetry/loss").single()).getJSONObject(0)
        assertEquals("a-1", event.getJSONObject("auction").getString("auctionId"))
        assertEquals(LossReason.INTERNAL_ERROR.code, event.getInt("lossReason"))
        assertEquals("3.2.0", event.getJSONObject("sdk").getString("sdkVersion"))
        assertTrue(event.getJSONObject("header").has("id"))
        // Another 300 ms confirms that no late second request arrives.
        settle(300)
        assertEquals(1, server.requests.count { it.startsWith("/telemetry/loss ") })
    }

    @Test
    fun telemetryRefusedByServerIsResentNextSessionButClientErrorIsDropped() {
        val store = telemetryStore()
        // The first error meets a 503 server failure.
        server.failureStatus = 503
        telemetry(store).sendError("boom", "at x")
        // The test waits until the failed request has actually been made before changing the
        // status, so each send sees the intended response.
        received("/telemetry/error")
        // The second error meets a 400 client error.
        server.failureStatus = 400
        telemetry(store).sendError("bad", null)
        received("/telemetry/error", 2)
        // Time for the failure handling of both sends to finish before the server recovers.
        settle(300)
        server.failureStatus = 0

        // A fresh tracker over the same store resends what was kept. Only boom survived, so the
        // third request carries one event, while the 400 error was dropped.
        telemetry(store).retryPendingEvents()

        val resent = JSONArray(received("/telemetry/error", 3)[2])
        assertEquals(1, resent.length())
        assertEquals("boom", resent.getJSONObject(0).getString("message"))
    }

    @Test
    fun metricsQueuedBeforeInitAreFlushedToMetricsEndpoint() {
        // Events enqueued before any tracker exists stay queued in the collector until they are
        // drained into one.
        val collector = TelemetryMetricsCollector()
        // The 12 passed here is the duration read back from the flushed body.
        collector.enqueue(TelemetryEvent.CreateBanner(12))
        val config = TelemetryMetricsConfig(metrics = mapOf("method_create_banner" to TelemetryMetricConfig(1.0)))
        val metrics = MetricsTracker2(sdk, "", url("/metrics"), EventPoster(context, "key"), config, ElapsedTimer())

        // Draining hands the queued event to the tracker, whose config names method_create_banner.
        // flush then posts one body keyed by metric name, holding a list of samples.
        collector.drainPendingTo(metrics)
        settle(300)
        runBlocking { metrics.flush() }

        val body = JSONObject(received("/metrics").single())
        assertEquals(12, body.getJSONArray("method_create_banner").getJSONObject(0).getInt("duration"))
    }

    @Test
    fun cachedCrashIsSentOnNextLaunchOnlyOnce() {
        // Each call builds a new crash tracker on the same context, as a new app start would.
        fun launch() = CrashTelemetryTracker.create(context, sdk, "", url("/crash"), TelemetryHttpSender(context, "key"), ElapsedTimer())
        // Caching only stores the crash; nothing is sent until a later launch calls
        // sendPendingCrash.
        launch().cachePendingCrash("NPE in adapter", "at io.cloudx.sdk.X")

        launch().sendPendingCrash()
        // The second launch finds nothing pending, so the crash endpoint still sees exactly one
        // request.
        launch().sendPendingCrash()

        assertEquals("NPE in adapter", JSONObject(received("/crash").single()).getString("message"))
        settle(300)
        assertEquals(1, server.requests.count { it.startsWith("/crash ") })
    }

    private val geo = GeoInfo(emptyMap(), emptyMap(), null)

    /**
     * PayloadBuilder.create suspends, hence runBlocking. The tracker gets a single-event API, a
     * bulk API and a pending store in tracking.jsonl that every call of this helper shares.
     */
    private fun eventTracker(resolver: TrackingFieldResolver): Pair<EventTracker, PayloadBuilder> {
        val payloadBuilder = runBlocking {
            PayloadBuilder.create(context, "acc-1", "app-1", "key", "s-1", SessionMetricsTracker(), resolver, geo, ConsentManager2(context, geo))
        }
        val tracker = EventTracker("acc-1", resolver, payloadBuilder, EventTrackerApi(context, url("/tracking")),
            EventTrackerBulkApi(context, url("/tracking/bulk")),
            pendingEventStore = JsonLineStore(File(context.filesDir, "tracking.jsonl"), EventAM::toJsonLine, EventAM.Companion::fromJsonLine))
        return tracker to payloadBuilder
    }

    /**
     * trackedEvents holds the events the server recognised, in readable form, unlike the raw
     * requests list. Polling stops at 20 s or when enough events have arrived.
     */
    private fun tracked(count: Int): List<String> {
        val deadline = System.currentTimeMillis() + 20_000
        while (server.trackedEvents.size < count && System.currentTimeMillis() < deadline) settle(50)
        return server.trackedEvents
    }

    @Test
    fun impressionReachesBackendXorEncodedAndFailedOneIsResentInBulkNextSession() {
        val resolver = resolver(listOf("sdk.auctionId", "sdk.bidId", "bidRequest.app.bundle", "config.accountId"))
        resolver.setRequestData("a-1", JSONObject().put("app", JSONObject().put("bundle", "com.example")))
        eventTracker(resolver).first.trackImpression("a-1", "b-1")
        // The event type comes first, then the four tracker fields joined by ';'.
        assertEquals("imp a-1;b-1;com.example;acc-1", tracked(1).single())

        // The backend is down (5xx, retried then stored) and then refuses one event (4xx, dropped).
        server.failureStatus = 503
        // During the 503 outage the test waits for five requests on the impression path, then
        // settles so the failed event can be stored.
        eventTracker(resolver).first.trackImpression("a-1", "b-2")
        received("/tracking/imp", 5)
        settle(300)
        server.failureStatus = 400
        // The click meets a 400 and is expected to be dropped, not stored.
        eventTracker(resolver).first.trackClick("a-1", "b-3", 1)
        received("/tracking/click")
        settle(300)
        server.failureStatus = 0

        // A fresh tracker resends the stored b-2 impression through the bulk endpoint; the dropped
        // click never comes back.
        eventTracker(resolver).first.retryPendingEvents()

        assertEquals("imp a-1;b-2;com.example;acc-1", tracked(2)[1])
        settle(300)
        // Exactly two events reach the server in total: the first impression and the resent one,
        // carried by a single bulk request.
        assertEquals(2, server.trackedEvents.size)
        assertEquals(1, server.requests.count { it.startsWith("/tracking/bulk ") })
    }

    @Test
    fun sdkCrashIsStoredAndSentNextLaunchButAppCrashIsNot() {
        // The JVM-wide default handler is saved and restored in finally. Meanwhile a recorder
        // collects every crash the SDK handler passes on.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val passedOn = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
        fun launch(): CrashReportingService {
            val (tracker, payloadBuilder) = eventTracker(resolver(listOf("sdk.auctionId", "config.accountId")))
            return CrashReportingService(CrashTracker.create(context, "acc-1", tracker, payloadBuilder),
                CrashTelemetryTracker.create(context, sdk, "", url("/crash"), TelemetryHttpSender(context, "key"), ElapsedTimer()))
        }
        // Builds an exception whose only stack frame lies in the given class. That frame is what
        // separates the app crash from the SDK crash below.
        fun crash(frameClass: String) = IllegalStateException("broken in $frameClass").apply {
            stackTrace = arrayOf(StackTraceElement(frameClass, "run", "X.kt", 1))
        }
        try {
            launch().registerSdkCrashHandler()
            // Calling the installed default handler directly imitates an uncaught exception
            // without killing a thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash("com.example.App"))
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash("io.cloudx.sdk.internal.Renderer"))
            // Both crashes, the app's and the SDK's, are passed on to the previous handler; only
            // the SDK one is kept for sending.
            assertEquals(2, passedOn.size)

            // The next launch sends the stored crash twice over: as a tracked sdkcrash event and
            // as a crash telemetry body.
            launch().sendPendingCrash()

            val event = tracked(1).single()
            // The tracked payload starts with the current session id and the account, then the
            // exception message.
            assertTrue(event, event.startsWith("sdkcrash " + DeviceInfo.currentSessionId() + ";acc-1;broken in io.cloudx.sdk.internal.Renderer;"))
            assertEquals("broken in io.cloudx.sdk.internal.Renderer", JSONObject(received("/crash").single()).getString("message"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun matchingLogLinesArePostedToLogEndpoint() {
        val telemetry = RemoteLogTelemetryTracker(sdk, "", url("/log"), TelemetryPoster(context, "key"), clock = ElapsedTimer())
        // The config sets INFO as the level and lists "ads". The assertions show that only "Ads
        // loaded" passes: the debug line is dropped, and so is "Loaded ads", even though it
        // contains the word.
        val handler = RemoteLogHandler(RemoteLogConfig(LogLevel2.INFO, listOf("ads"), null, null), telemetry)
        Logger.addHandler(handler)
        try {
            Logger.info("Banner", "Ads loaded")
            Logger.info("Banner", "Loaded ads")
            Logger.debug("Banner", "Ads debug")
            runBlocking { telemetry.flushLogs() }
        } finally {
            // Logger handlers are global, so clearing them keeps this handler out of other tests
            // even when an assertion fails.
            Logger.clearHandlers()
        }
        val logs = JSONObject(received("/log").single()).getJSONArray("logs")
        assertEquals(1, logs.length())
        // The posted message is prefixed with the tag in brackets.
        assertEquals("[Banner] Ads loaded", logs.getJSONObject(0).getString("message"))
    }

    @Test
    fun methodMetricsAreCountedAndFlushedInBulk() {
        val resolver = resolver(listOf("sdk.auctionId"))
        val (_, payloadBuilder) = eventTracker(resolver)
        val metrics = MetricsTracker("acc-1", Config.MetricsConfig(networkCallsEnabled = false), payloadBuilder,
            EventTrackerBulkApi(context, url("/tracking/bulk")))
        val collector = MetricsCollector()
        // Tracked before any tracker is attached; attachTracker then hands this metric over, since
        // it is the one that arrives.
        collector.trackMethodCall(MetricsType.Method.CreateBanner, MetricsData().durationMs(7))
        collector.attachTracker(metrics)
        // Network call metrics are disabled in the config above, so this GeoApi sample is not
        // expected to be sent.
        collector.trackNetworkCall(MetricsType.Network.GeoApi, MetricsData().durationMs(3))
        settle(300)

        runBlocking { metrics.flush() }

        // The bulk event carries sdkmetric, the session id, the metric name and the data as JSON.
        assertEquals("sdkmetric ${DeviceInfo.currentSessionId()};method_create_banner;{\"duration\":7}", tracked(1).single())
    }
}
