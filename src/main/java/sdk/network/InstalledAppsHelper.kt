package sdk.network

import android.content.Context
import android.content.pm.PackageManager

/**
 * Process-wide handles to the host app, filled once by ComponentFactory.initDeviceInfo.
 */
object InstalledAppsHelper {
    @JvmField var appContext: Context? = null
    @JvmField var packageManager: PackageManager? = null
    @JvmField var packageName: String? = null
}
