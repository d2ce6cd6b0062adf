package sdk.network

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.network.data.remote.doh.DnsOverHttpClient
import sdk.network.standin.DohServer

@RunWith(RobolectricTestRunner::class)
class HostResolverTest {

    @Test
    fun literalsSkipDnsAndUnresolvedNamesFallBackToThemselves() {
        val doh = DohServer().apply { start() }
        try {
            DnsOverHttpClient.resolverUrl = doh.resolverUrl
            val result = HostResolver.resolveHosts(listOf("10.0.0.7", "::1", "localhost", "nowhere.invalid"))

            // Addresses come back in input order.
            assertEquals(listOf("10.0.0.7", "::1", "127.0.0.1", "nowhere.invalid"), result.hosts.map { it.address })
            // only the two names went to DNS
            assertEquals(listOf(true, false), result.dnsResults.map { it.success })
        } finally {
            // Stopping in finally shuts the server down even when an assertion fails.
            doh.stop()
        }
    }
}
