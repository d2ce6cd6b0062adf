package sdk.network.data.remote.doh

/**
 * Address family of a lookup, with its DNS record type (A or AAAA).
 */
enum class IpVersion(val recordType: Int) {
    V4(1),
    V6(28)
}
