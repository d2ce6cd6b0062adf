package sdk.network.repository.collectors.wifi

import android.content.Context
import android.net.wifi.WifiManager
import sdk.data.model.wifi.WifiSnapshot

/**
 * Reads the Wi-Fi link the device is connected to.
 */
object WiFiCollector {
    private var wifiManager: WifiManager? = null

    /** Reads through the manager of the latest context given. */
    fun getInstance(context: Context): WiFiCollector {
        wifiManager = context.applicationContext.getSystemService(WifiManager::class.java)
        return this
    }

    /** The current link, or null when not connected to Wi-Fi or not readable. */
    fun collect(): WifiSnapshot? = try {
        @Suppress("DEPRECATION")
        val info = wifiManager?.connectionInfo
        if (info == null || info.networkId == -1) null
        else WifiSnapshot(info.bssid, info.rssi, info.frequency, info.linkSpeed)
    } catch (e: Exception) {
        null
    }
}
