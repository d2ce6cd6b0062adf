package com.garlano.coreprovider.ads.interstitials

/** The fixed interstitial settings an interstitial load runs under, with the cap policy it obeys. */
class DefaultInterstitialConfig(
    private val networks: List<String>,
    private val capPolicy: CapPolicy,
    private val priority: Int = 0,
    private val enabled: Boolean = true,
    private val loadTimeout: Long = 30_000,
    private val retryDelay: Long = 20_000
) : InterstitialConfig {
    override fun getNetworks(): List<String> = networks
    override fun getPriority(): Int = priority
    override fun isEnabled(): Boolean = enabled
    override fun getLoadTimeout(): Long = loadTimeout
    override fun getRetryDelay(): Long = retryDelay
    override fun getCapPolicy(): CapPolicy = capPolicy
}
