package sdk.data.model.test

import sdk.data.model.network.DnsResult

/**
 * Outcome of one speed test. Rates are in bits per second; the sample lists hold the rate of each
 * sampling interval of a throughput phase.
 */
data class SpeedTestResult(
    val pingMs: Long,
    val jitterMs: Long,
    val downloadBps: Long,
    val uploadBps: Long,
    val overallSuccess: Boolean,
    val throughputStatus: ThroughputStatus?,
    val downloadSamples: List<Long>,
    val uploadSamples: List<Long>,
    val dnsResult: DnsResult? = null
)
