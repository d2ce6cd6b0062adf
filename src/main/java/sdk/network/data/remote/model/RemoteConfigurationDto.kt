package sdk.network.data.remote.model

/**
 * The SDK's remote configuration, cached as JSON under remote_config_json. Missing parts take
 * their defaults.
 */
data class RemoteConfigurationDto(
    val locationConfig: LocationConfig? = null,
    val coverageConfig: CoverageConfig? = null,
    val privacyConfig: PrivacyConfig? = null
)

/** How often location updates are asked for, in milliseconds. */
data class LocationConfig(val updateIntervalMillis: Long = 15 * 60 * 1000L)

/** The monthly share of background speed tests on each kind of network. */
data class CoverageConfig(
    val monthlyWifiSpeedTests: Int = 30,
    val monthlyMobileSpeedTests: Int = 10
)

/** What of the network's identity may be stored with a test. */
data class PrivacyConfig(val collectIp: Boolean = false)
