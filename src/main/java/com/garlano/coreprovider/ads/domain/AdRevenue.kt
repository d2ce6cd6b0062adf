package com.garlano.coreprovider.ads.domain

/** One paid event: the value in micros of [currencyCode], as the network reported it. */
data class AdRevenue(
    val valueMicros: Long,
    val currencyCode: String,
    val valuePrecision: ValuePrecision,
    val adNetwork: AdNetworkType,
    val adUnitId: String? = null
) {
    enum class ValuePrecision { UNKNOWN, ESTIMATED, PUBLISHER_PROVIDED, PRECISE }
}
