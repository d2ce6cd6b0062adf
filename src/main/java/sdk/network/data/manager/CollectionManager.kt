/*
 * init keeps the instances that the collectors' getInstance(context) returns, and the later calls
 * read those fields. Until init has run, collectWiFiInfo and collectMobileSnapshot return null,
 * and getConnectivityInfo throws IllegalStateException.
 */
package sdk.network.data.manager

import android.content.Context
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import sdk.data.model.ConnectivityInfo
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.wifi.WifiSnapshot
import sdk.network.AppInfoHelper
import sdk.network.InstalledAppsHelper
import sdk.network.StandbyBucketHelper
import sdk.network.UsageCollector
import sdk.network.VoiceCallCollector
import sdk.network.repository.collectors.connectivity.ConnectivityCollector
import sdk.network.repository.collectors.location.LocationCollector
import sdk.network.repository.collectors.mobile.MobileCollector
import sdk.network.repository.collectors.wifi.WiFiCollector

/**
 * The collectors a speed test takes its network snapshots from, set by ComponentFactory.
 */
object CollectionManager {
    private var connectivityCollector: ConnectivityCollector? = null
    private var wiFiCollector: WiFiCollector? = null
    private var mobileCollector: MobileCollector? = null

    fun init(
        context: Context,
        appInfoHelper: AppInfoHelper,
        wiFiCollector: WiFiCollector,
        mobileCollector: MobileCollector,
        connectivityCollector: ConnectivityCollector,
        locationCollector: LocationCollector,
        usageCollector: UsageCollector,
        installedAppsHelper: InstalledAppsHelper,
        standbyHelper: StandbyBucketHelper,
        voiceCallCollector: VoiceCallCollector
    ): CollectionManager {
        // The stored object is what getInstance returns, not the argument itself.
        this.connectivityCollector = connectivityCollector.getInstance(context)
        this.wiFiCollector = wiFiCollector.getInstance(context)
        this.mobileCollector = mobileCollector.getInstance(context)
        return this
    }

    /** The active network's type, read once the TimeSource is ready. */
    suspend fun getConnectivityInfo(): ConnectivityInfo {
        val collector = connectivityCollector ?: throw IllegalStateException("CollectionManager not initialised")
        // collect receives this coroutine's continuation. It either returns the result at once or
        // returns COROUTINE_SUSPENDED and resumes the continuation later. Because the continuation
        // is not intercepted, the caller continues on whatever thread collect resumes it from.
        return suspendCoroutineUninterceptedOrReturn { collector.collect(it) } as ConnectivityInfo
    }

    /**
     * This returns null before init, or when the collector itself has no snapshot.
     */
    fun collectWiFiInfo(): WifiSnapshot? = wiFiCollector?.collect()

    fun collectMobileSnapshot(): MobileSnapshot? = mobileCollector?.getMobileSnapshot()
}
