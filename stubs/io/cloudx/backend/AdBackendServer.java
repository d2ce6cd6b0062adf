// Stand-in for the CloudX ad backend (an ad service that is not rebuilt): a small HTTP server on
// 127.0.0.1. It answers the SDK's config request with endpoints on itself and the ad units it
// knows, the auction with one bid carrying an HTML creative for the SDK's own renderer. Tracking
// events (single GET or bulk POST) are decoded as the tracking protocol says (XOR with the
// SHA-256 of the account id that the campaign id carries in Base64) and kept; telemetry, metrics,
// crash, log, win/loss and ILRD posts must carry a bearer token and a JSON body. Geo answers with
// an empty success. The config turns on the SDK's metrics (those named in METRICS, sent every
// second) and its remote log (INFO and up, sent every second, for five minutes).
package io.cloudx.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdBackendServer {
    /** Ad unit id to its type ("banner", "mrec", "interstitial"), the backend's own small data. */
    private final Map<String, String> adUnits = new ConcurrentHashMap<>();
    /** The SDK's metrics that the config asks for. */
    private static final String[] METRICS = {"method_init", "network_call_sdk_init_req", "network_call_geo_req",
            "network_call_bid_req", "method_create_banner", "method_create_interstitial", "method_load", "method_show"};
    private final Set<String> disabledAppKeys = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Set<String> noFillAdUnits = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Path and body of every request, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Decoded tracking events: "eventName payload", the payload being the ";"-joined fields. */
    public final List<String> trackedEvents = new CopyOnWriteArrayList<>();
    /** Tracking and telemetry requests are refused with this status while it is not 0 (an outage). */
    public volatile int failureStatus;
    private HttpServer server;

    public AdBackendServer() {
        adUnits.put("cx-banner", "banner");
        adUnits.put("cx-mrec", "mrec");
        adUnits.put("cx-interstitial", "interstitial");
    }

    private static AdBackendServer shared;

    /**
     * One server for the whole run, started on first use: the SDK initializes once per process, so
     * everything that runs it (the start, the tests) must keep pointing at the same live backend.
     */
    public static synchronized AdBackendServer shared() throws IOException {
        if (shared == null) shared = new AdBackendServer().start();
        return shared;
    }

    /** Starts on a free port of 127.0.0.1. */
    public AdBackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The SDK's config URL on this server. */
    public String configUrl() {
        return baseUrl() + "/sdk";
    }

    /** Config requests with this app key are answered 204 with X-CloudX-Status: SDK_DISABLED. */
    public void disableSdk(String appKey) {
        disabledAppKeys.add(appKey);
    }

    /** Auctions for this ad unit end without a bid. */
    public void noFill(String adUnitId) {
        noFillAdUnits.add(adUnitId);
    }

    /** Auctions for this ad unit get their bid again. */
    public void fill(String adUnitId) {
        noFillAdUnits.remove(adUnitId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        InputStream in = exchange.getRequestBody();
        // The SDK's network client gzips request bodies.
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        String body = read(in);
        requests.add(path + " " + body);
        try {
            if (path.equals("/sdk")) {
                config(exchange);
            } else if (path.equals("/auction")) {
                auction(exchange, body);
            } else if (path.startsWith("/tracking/")) {
                tracking(exchange, path, body);
            } else if (!path.equals("/geo")) {
                telemetry(exchange, body);
            } else {
                send(exchange, 200, "{}");
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private void config(HttpExchange exchange) throws IOException, JSONException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String appKey = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        if (disabledAppKeys.contains(appKey)) {
            exchange.getResponseHeaders().add("X-CloudX-Status", "SDK_DISABLED");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        String base = baseUrl();
        JSONObject metrics = new JSONObject();
        for (String name : METRICS) metrics.put(name, new JSONObject().put("sampleRate", 1.0));
        JSONObject config = new JSONObject()
                .put("accountId", "acc-" + appKey)
                .put("organizationId", "org-1")
                .put("sessionId", "session-" + System.nanoTime())
                .put("appId", "app-" + appKey)
                .put("accountName", "stand-in")
                .put("auctionEndpointUrl", base + "/auction")
                .put("trackingEndpointUrl", base + "/tracking")
                .put("winLossEndpointUrl", base + "/winloss")
                .put("geoEndpointUrl", base + "/geo")
                .put("sdkMetricsEndpointUrl", base + "/metrics")
                .put("sdkCrashEndpointUrl", base + "/crash")
                .put("sdkLogEndpointUrl", base + "/log")
                .put("ilrdEndpointUrl", base + "/ilrd")
                .put("sdkInitEndpointUrl", base + "/telemetry/init")
                .put("sdkBidReqEndpointUrl", base + "/telemetry/bidreq")
                .put("sdkLoadSuccessEndpointUrl", base + "/telemetry/loadsuccess")
                .put("sdkLossEndpointUrl", base + "/telemetry/loss")
                .put("sdkImpressionEndpointUrl", base + "/telemetry/impression")
                .put("sdkClickEndpointUrl", base + "/telemetry/click")
                .put("sdkErrorEndpointUrl", base + "/telemetry/error")
                .put("trackers", new JSONArray().put("sdk.auctionId").put("sdk.bidId").put("sdk.sessionId")
                        .put("sdk.sdkVersion").put("sdk.deviceType").put("bidRequest.app.bundle").put("bid.price")
                        .put("sdk.placement").put("config.accountId"))
                .put("winLossNotificationPayloadConfig", new JSONObject().put("bidder", "bid.network")
                        .put("placement", "sdk.placement").put("account", "config.accountId"))
                .put("serverTimeMs", System.currentTimeMillis())
                .put("telemetryMetricsConfig", new JSONObject().put("sendIntervalSeconds", 1).put("metrics", metrics))
                .put("telemetryEventsConfig", new JSONObject().put("maxRetries", 3).put("oncePerAuctionEvents", new JSONArray().put("LOSS")))
                .put("telemetryLogsConfig", new JSONObject().put("flushIntervalSeconds", 1))
                .put("remoteLogConfig", new JSONObject().put("minLevel", "INFO").put("messageFilters", new JSONArray()).put("durationSeconds", 300))
                .put("bidders", new JSONArray().put(new JSONObject().put("network", "cloudx").put("initData", new JSONObject())));
        JSONArray units = new JSONArray();
        for (Map.Entry<String, String> unit : adUnits.entrySet()) {
            // priority: bid request timeout (ms), width: adapter load timeout (ms), height: bid retries
            units.put(new JSONObject().put("id", unit.getKey()).put("name", unit.getKey()).put("type", unit.getValue())
                    .put("priority", 5000).put("width", 10000).put("height", 0).put("refreshSeconds", 30000));
        }
        config.put("adUnits", units);
        send(exchange, 200, config.toString());
    }

    private void auction(HttpExchange exchange, String body) throws IOException, JSONException {
        JSONObject request = new JSONObject(body);
        String adUnitId = request.optString("adUnitId");
        if (!adUnits.containsKey(adUnitId)) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        if (noFillAdUnits.contains(adUnitId)) {
            // An auction without a bid: no seat bids, and the no-bid reason 0 (unknown error).
            send(exchange, 200, new JSONObject().put("id", request.optString("requestId"))
                    .put("seatbid", new JSONArray()).put("nbr", 0).toString());
            return;
        }
        String html = "<html><body style=\"margin:0;background:#1565c0;color:#fff\"><p>Stand-in ad for " + adUnitId + "</p></body></html>";
        JSONObject bid = new JSONObject()
                .put("id", "bid-" + System.nanoTime())
                .put("adm", html)
                .put("price", 1.25)
                .put("network", "cloudx")
                .put("creativeType", "HTML")
                .put("creativeId", "creative-1")
                .put("rank", 1);
        JSONObject response = new JSONObject()
                .put("id", request.optString("requestId"))
                .put("seatbid", new JSONArray().put(new JSONObject().put("seat", "cloudx").put("bid", new JSONArray().put(bid))));
        send(exchange, 200, response.toString());
    }

    private void tracking(HttpExchange exchange, String path, String body) throws IOException, JSONException {
        if (failureStatus != 0) {
            send(exchange, failureStatus, "{}");
            return;
        }
        if (path.equals("/tracking/bulk")) {
            JSONArray events = new JSONArray(body);
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                record(event.getString("eventName"), event.getString("impression"), event.getString("campaignId"));
            }
        } else {
            Map<String, String> query = new java.util.HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            if (!query.containsKey("impression") || !query.containsKey("campaignId") || !query.containsKey("eventName")) {
                send(exchange, 400, "{\"error\":\"impression, campaignId and eventName are required\"}");
                return;
            }
            record(query.get("eventName"), query.get("impression"), query.get("campaignId"));
        }
        send(exchange, 200, "{}");
    }

    /** Decodes one tracking event: the campaign id names the account, whose digest is the XOR key. */
    private void record(String eventName, String impression, String campaignId) {
        String accountId = new String(Base64.getDecoder().decode(campaignId), StandardCharsets.UTF_8);
        byte[] secret;
        try {
            secret = MessageDigest.getInstance("SHA-256").digest(accountId.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] bytes = Base64.getDecoder().decode(impression);
        for (int i = 0; i < bytes.length; i++) bytes[i] ^= secret[i % secret.length];
        trackedEvents.add(eventName + " " + new String(bytes, StandardCharsets.UTF_8));
    }

    private void telemetry(HttpExchange exchange, String body) throws IOException, JSONException {
        if (failureStatus != 0) {
            send(exchange, failureStatus, "{}");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            send(exchange, 401, "{\"error\":\"missing bearer token\"}");
            return;
        }
        // The body must be JSON: one object or an array of them.
        if (body.trim().startsWith("[")) new JSONArray(body); else new JSONObject(body);
        send(exchange, 200, "{}");
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
