package sdk.network.data.remote.doh

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject
import sdk.data.model.network.DnsResult

/**
 * DNS over HTTPS with the JSON form of the protocol (GET ?name=&type=, application/dns-json) on the
 * resolver named by [resolverUrl]. A failed lookup, or no resolver set, gives an unsuccessful result.
 */
class DnsOverHttpClient {

    fun resolve(dohHost: String, ipVersion: IpVersion = IpVersion.V4): DnsResult {
        val resolver = resolverUrl ?: return DnsResult(false, emptyList())
        return try {
            val url = URL("$resolver?name=${URLEncoder.encode(dohHost, "UTF-8")}&type=${ipVersion.recordType}")
            val connection = url.openConnection() as HttpURLConnection
            val body = try {
                connection.connectTimeout = 5_000
                connection.readTimeout = 5_000
                connection.setRequestProperty("Accept", "application/dns-json")
                if (connection.responseCode != 200) return DnsResult(false, emptyList())
                connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            } finally {
                connection.disconnect()
            }
            val json = JSONObject(body)
            // Status 0 is NOERROR; answers of other types (CNAME, ...) are skipped
            val answers = json.optJSONArray("Answer")
            val ips = mutableListOf<String>()
            if (json.optInt("Status", -1) == 0 && answers != null) {
                for (i in 0 until answers.length()) {
                    val answer = answers.getJSONObject(i)
                    if (answer.optInt("type") == ipVersion.recordType) ips += answer.getString("data")
                }
            }
            DnsResult(ips.isNotEmpty(), ips)
        } catch (e: Exception) {
            DnsResult(false, emptyList())
        }
    }

    companion object {
        /** Setting: the resolver's DoH endpoint, e.g. http://host:port/dns-query. */
        @JvmField var resolverUrl: String? = null
    }
}
