package sdk.data.model.network

/**
 * The backend's view of the network a test ran on. The public IP is kept only when the privacy
 * config allows it.
 */
data class NetworkInfo(
    val ip: String?,
    val isp: String?,
    val asn: String?,
    val country: String?
)
