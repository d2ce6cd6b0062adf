/*
 * Every field is a public static reference with no locking, and each reads null until
 * ComponentFactory has wired it. As a LocationListener, the object's only work is to copy each
 * update into LocationCollector.lastLocation.
 */
package sdk.network

import android.location.Location
import android.location.LocationListener
import sdk.network.data.remote.model.CoverageConfig
import sdk.network.data.remote.model.LocationConfig
import sdk.network.repository.collectors.location.LocationCollector
import sdk.network.repository.collectors.mobile.MobileCollector
import sdk.network.repository.collectors.wifi.WiFiCollector

/**
 * The collectors and settings that ComponentFactory wires. Registered with the LocationCollector,
 * it receives location updates and keeps the latest for the collectors.
 */
object DataRepository : LocationListener {
    @JvmField var mobileCollector: MobileCollector? = null
    @JvmField var wifiCollector: WiFiCollector? = null
    @JvmField var repository: SdkRepository? = null
    @JvmField var database: CrowdDatabaseHelper? = null
    @JvmField var standbyHelper: StandbyBucketHelper? = null
    @JvmField var installedAppsHelper: InstalledAppsHelper? = null
    @JvmField var appInfoHelper: AppInfoHelper? = null
    @JvmField var locationConfig: LocationConfig? = null
    @JvmField var coverageConfig: CoverageConfig? = null

    override fun onLocationChanged(location: Location) {
        // Only the newest fix is kept. Every update replaces the previous one whatever its
        // accuracy.
        LocationCollector.lastLocation = location
    }
}
