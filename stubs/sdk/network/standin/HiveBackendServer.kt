// Stand-in for the crowd-data SDK's backend: GET /network-info describes the caller's network from
// its address and a small table, GET /config serves the SDK configuration it holds, POST /measurements
// stores a JSON array of measurements.
package sdk.network.standin

import com.sun.net.httpserver.HttpExchange
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class HiveBackendServer : HttpStandIn() {
    /** The measurements received, in arrival order. */
    val measurements = CopyOnWriteArrayList<JSONObject>()

    /** The configuration served at /config; empty leaves every part at the SDK's defaults. */
    @Volatile var config = JSONObject()

    override fun handle(exchange: HttpExchange) {
        when (exchange.requestURI.path) {
            "/network-info" -> {
                val address = exchange.remoteAddress.address
                val local = address.isLoopbackAddress || address.isSiteLocalAddress
                val info = JSONObject().put("ip", address.hostAddress)
                    .put("isp", if (local) "Local network" else "Unknown")
                    .put("asn", if (local) "AS0" else "")
                    .put("country", if (local) "ZZ" else "")
                send(exchange, 200, info.toString())
            }
            "/config" -> send(exchange, 200, config.toString())
            "/measurements" -> {
                if (exchange.requestMethod != "POST") return send(exchange, 405, "")
                val body = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
                val array = try { JSONArray(body) } catch (e: Exception) { return send(exchange, 400, "{\"error\":\"not a JSON array\"}") }
                for (i in 0 until array.length()) measurements += array.getJSONObject(i)
                send(exchange, 200, "{\"accepted\":${array.length()}}")
            }
            else -> send(exchange, 404, "")
        }
    }
}
