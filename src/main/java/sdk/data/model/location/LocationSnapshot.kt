package sdk.data.model.location

/**
 * A device position: degrees, accuracy in metres, and the fix time in epoch milliseconds.
 */
data class LocationSnapshot(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float?,
    val provider: String?,
    val timestamp: Long
)
