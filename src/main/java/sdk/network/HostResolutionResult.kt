package sdk.network

import sdk.data.model.network.DnsResult

/**
 * HostResolver's answer: one address per name asked, and the DNS lookups it made.
 */
data class HostResolutionResult(
    val hosts: List<ResolvedHost>,
    val dnsResults: List<DnsResult>
)

/**
 * A host name and the address to reach it at (the name itself when it was not resolved).
 */
data class ResolvedHost(
    val host: String,
    val address: String
)
