package sdk.data.model.network

/**
 * The answer of one DNS lookup: whether it gave addresses, and the addresses in answer order.
 */
data class DnsResult(
    val success: Boolean,
    val ips: List<String>
)
