package sdk.network.data.remote.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import sdk.network.data.remote.doh.DnsOverHttpClient

/**
 * HTTP access to the SDK's backend, reached only through the [baseUrl] setting, and the DNS client
 * the SDK resolves its hosts with.
 */
object HiveApiClient {
    /** Setting: the backend's base URL, e.g. http://host:port. Null leaves the backend unreachable. */
    @JvmField var baseUrl: String? = null

    /** Setting: the key the host app was given, sent with every request. */
    @JvmField var apiKey: String? = null

    private val dnsClient = DnsOverHttpClient()

    fun getDnsClient(): DnsOverHttpClient = dnsClient

    /** Sends one request and returns the response body; a non-2xx answer throws. */
    fun request(method: String, path: String, body: String? = null): String {
        val base = baseUrl ?: throw IOException("no backend base URL set")
        val connection = URL(base.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 10_000
            connection.readTimeout = 20_000
            apiKey?.let { connection.setRequestProperty("X-Api-Key", it) }
            if (body != null) {
                val bytes = body.toByteArray(Charsets.UTF_8)
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
            }
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("backend answered $code for $path")
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }
}
