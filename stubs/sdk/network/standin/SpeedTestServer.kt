// Stand-in for the speed-test server the SDK measures against: GET /latency answers at once,
// GET /download?bytes=N streams N pseudo-random bytes, POST /upload takes and counts the body.
package sdk.network.standin

import com.sun.net.httpserver.HttpExchange
import java.util.Random
import java.util.concurrent.atomic.AtomicLong

class SpeedTestServer : HttpStandIn() {
    /** Bytes taken by /upload so far. */
    val uploadedBytes = AtomicLong()

    override fun handle(exchange: HttpExchange) {
        when (exchange.requestURI.path) {
            "/latency" -> exchange.sendResponseHeaders(204, -1)
            "/download" -> {
                val total = query(exchange)["bytes"]?.toLongOrNull() ?: 1_000_000L
                exchange.responseHeaders.add("Content-Type", "application/octet-stream")
                exchange.sendResponseHeaders(200, total)
                val buffer = ByteArray(64 * 1024).also { Random().nextBytes(it) }
                exchange.responseBody.use { out ->
                    var left = total
                    while (left > 0) {
                        val chunk = minOf(left, buffer.size.toLong()).toInt()
                        out.write(buffer, 0, chunk)
                        left -= chunk
                    }
                }
            }
            "/upload" -> {
                if (exchange.requestMethod != "POST") return send(exchange, 405, "")
                val buffer = ByteArray(64 * 1024)
                var received = 0L
                exchange.requestBody.use { input ->
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        received += read
                    }
                }
                uploadedBytes.addAndGet(received)
                send(exchange, 200, "{\"received\":$received}")
            }
            else -> send(exchange, 404, "")
        }
    }
}
