package sdk.data.model

/**
 * The transport of the active network when the snapshot was taken.
 */
data class ConnectivityInfo(val type: ConnectivityType)
