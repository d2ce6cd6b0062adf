// Stand-in for the DNS-over-HTTPS resolver: the JSON form (GET /dns-query?name=&type=) answered from
// its own table of names, NXDOMAIN (Status 3) for any other name.
package sdk.network.standin

import com.sun.net.httpserver.HttpExchange
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import org.json.JSONArray
import org.json.JSONObject

class DohServer(
    private val records: Map<String, List<InetAddress>> = mapOf("localhost" to listOf(InetAddress.getLoopbackAddress()))
) : HttpStandIn() {

    val resolverUrl: String get() = "$url/dns-query"

    override fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.path != "/dns-query") return send(exchange, 404, "")
        val params = query(exchange)
        val name = params["name"]?.trimEnd('.')?.lowercase() ?: return send(exchange, 400, "")
        // A type name such as AAAA falls back to 1 here, whereas public JSON DNS-over-HTTPS APIs
        // accept names; any type but 28 gets IPv4 addresses.
        val type = params["type"]?.toIntOrNull() ?: 1
        val addresses = records[name]
        val answers = JSONArray()
        addresses.orEmpty()
            .filter { if (type == 28) it is Inet6Address else it is Inet4Address }
            .forEach { answers.put(JSONObject().put("name", "$name.").put("type", type).put("TTL", 300).put("data", it.hostAddress)) }
        val body = JSONObject()
            .put("Status", if (addresses == null) 3 else 0)
            .put("Question", JSONArray().put(JSONObject().put("name", "$name.").put("type", type)))
        if (answers.length() > 0) body.put("Answer", answers)
        send(exchange, 200, body.toString(), "application/dns-json")
    }
}
