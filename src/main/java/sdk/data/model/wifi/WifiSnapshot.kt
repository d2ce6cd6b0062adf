package sdk.data.model.wifi

/**
 * The Wi-Fi link the device is on: signal in dBm, frequency in MHz, link speed in Mbps.
 */
data class WifiSnapshot(
    val bssid: String?,
    val rssi: Int,
    val frequencyMhz: Int,
    val linkSpeedMbps: Int
)
