/*
 * Holds one traceroute hop: TTL, an optional responding address, response times in milliseconds
 * and a success flag.
 */
package sdk.data.model.test

data class TracerouteHop(
    val ttl: Int,
    val ipAddress: String?,
    val responseTimesMs: List<Double>,
    val isSuccessful: Boolean
)
