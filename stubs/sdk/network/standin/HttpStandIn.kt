// Stand-in base for the crowd-data SDK's outside HTTP servers (speed test, DNS over HTTPS, backend):
// a small JDK HttpServer on the loopback address, on a free port.
package sdk.network.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class HttpStandIn {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** http://localhost:port once started. */
    lateinit var url: String
        private set

    protected abstract fun handle(exchange: HttpExchange)

    fun start(): HttpStandIn {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                try { exchange.sendResponseHeaders(500, -1) } catch (ignored: Exception) {}
            } finally {
                exchange.close()
            }
        }
        executor = Executors.newCachedThreadPool().also { http.executor = it }
        http.start()
        server = http
        // Plain HTTP on the loopback address, whereas a real DNS-over-HTTPS resolver is reached
        // over HTTPS.
        url = "http://localhost:${http.address.port}"
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
    }

    protected fun send(exchange: HttpExchange, code: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    protected fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            java.net.URLDecoder.decode(k, "UTF-8") to java.net.URLDecoder.decode(v, "UTF-8")
        }
}
