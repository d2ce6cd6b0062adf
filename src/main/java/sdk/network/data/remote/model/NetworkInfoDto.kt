package sdk.network.data.remote.model

/**
 * The backend's answer on the network a request came from.
 */
data class NetworkInfoDto(
    val ip: String?,
    val isp: String?,
    val asn: String?,
    val country: String?
)
