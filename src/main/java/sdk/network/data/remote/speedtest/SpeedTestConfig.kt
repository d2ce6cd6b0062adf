package sdk.network.data.remote.speedtest

import java.net.URL

/**
 * Where and how long a speed test measures. [latencyHost] is a host:port answering GET /latency.
 * A throughput phase ends at the end of the transfer or after [phaseMillis], whichever comes first.
 */
data class SpeedTestConfig(
    val downloadUrl: String,
    val uploadUrl: String,
    val latencyHost: String,
    val phaseMillis: Long = 8_000,
    val uploadBytes: Int = 10_000_000,
    val sampleIntervalMillis: Long = 250
) {
    companion object {
        /** Setting: base URL of the speed-test server of background tests. Null: no background tests. */
        @JvmField var serverUrl: String? = null

        /** The test against a server offering /download, /upload and /latency at [base]. */
        fun forServer(base: String, downloadBytes: Long = 25_000_000): SpeedTestConfig {
            val root = base.trimEnd('/')
            return SpeedTestConfig(
                downloadUrl = "$root/download?bytes=$downloadBytes",
                uploadUrl = "$root/upload",
                latencyHost = URL(root).authority
            )
        }
    }
}
