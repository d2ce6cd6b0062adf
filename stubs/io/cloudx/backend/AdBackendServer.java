// Stand-in for the CloudX ad backend (an ad service that is not rebuilt): a small HTTP server on
// 127.0.0.1. It answers the SDK's config request with endpoints on itself and the ad units it
// knows, the auction with one bid carrying an HTML creative for the SDK's own renderer, and every
// tracking, telemetry or geo call with an empty success.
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdBackendServer {
    /** Ad unit id to its type ("banner", "mrec", "interstitial"), the backend's own small data. */
    private final Map<String, String> adUnits = new ConcurrentHashMap<>();
    private final Set<String> disabledAppKeys = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Set<String> noFillAdUnits = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Path and body of every request, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public AdBackendServer() {
        adUnits.put("cx-banner", "banner");
        adUnits.put("cx-mrec", "mrec");
        adUnits.put("cx-interstitial", "interstitial");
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

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        requests.add(path + " " + body);
        try {
            if (path.equals("/sdk")) {
                config(exchange);
            } else if (path.equals("/auction")) {
                auction(exchange, body);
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
                .put("serverTimeMs", System.currentTimeMillis())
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
        if (!adUnits.containsKey(adUnitId) || noFillAdUnits.contains(adUnitId)) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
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
