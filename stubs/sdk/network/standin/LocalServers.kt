// Stand-in for the outside servers of the crowd-data SDK, all on this machine: starts the speed-test,
// DNS-over-HTTPS, backend and SNTP stand-ins and points the SDK's settings at them.
package sdk.network.standin

import sdk.network.TimeSource
import sdk.network.data.remote.doh.DnsOverHttpClient
import sdk.network.data.remote.network.HiveApiClient
import sdk.network.data.remote.speedtest.SpeedTestConfig

class LocalServers {
    val speedTest = SpeedTestServer()
    val doh = DohServer()
    val backend = HiveBackendServer()
    val sntp = SntpServer()

    fun start(): LocalServers {
        speedTest.start()
        doh.start()
        backend.start()
        sntp.start()
        SpeedTestConfig.serverUrl = speedTest.url
        DnsOverHttpClient.resolverUrl = doh.resolverUrl
        HiveApiClient.baseUrl = backend.url
        TimeSource.ntpHost = sntp.host
        return this
    }

    fun stop() {
        speedTest.stop()
        doh.stop()
        backend.stop()
        sntp.stop()
    }
}
