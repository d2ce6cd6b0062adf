/*
 * Watches app-op mode changes for this app's own package and reports when a runtime permission and
 * its matching app op are both allowed. startWatching registers one AppOpsManager listener per op
 * name, kept in a shared map, and that listener re-checks the permission and the op mode each time
 * the op changes. watchPermissions connects the fine-location and phone-state ops to
 * RuntimePermission values and passes on only grants. Below Android R nothing is registered.
 */
package sdk.network

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process

internal class PermissionOpWatcher(private val context: Context) {

    private val packageName = context.packageName
    /**
     * The non-null assertion makes construction throw if the service lookup returns null.
     */
    private val appOpsManager = context.getSystemService(AppOpsManager::class.java)!!
    private val listeners = mutableMapOf<String, AppOpsManager.OnOpChangedListener>()
    /**
     * Ops already reported. Nothing in this class clears the set, so each op reports true at most
     * once per instance.
     */
    private val notifiedOps = mutableSetOf<String>()

    fun startWatching(op: String, permission: String, callback: (Boolean) -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        // A repeat call for an op is ignored while its listener is still in the map. After a grant
        // removes the listener, a new call can register again, but notifiedOps keeps it from
        // reporting a second time.
        if (listeners.containsKey(op)) return

        val listener = AppOpsManager.OnOpChangedListener { givenOp, givenPackage ->
            if (givenPackage != packageName || givenOp != op) return@OnOpChangedListener

            val permissionGranted = context.checkSelfPermission(permission) ==
                PackageManager.PERMISSION_GRANTED
            // Any exception from the mode check counts as not allowed.
            val appOpsAllowed = try {
                val uid = Process.myUid()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    appOpsManager.unsafeCheckOpNoThrow(op, uid, packageName) ==
                        AppOpsManager.MODE_ALLOWED
                } else {
                    false
                }
            } catch (t: Throwable) {
                false  
            }

            // Report each op only once, then stop watching it
            if (permissionGranted && appOpsAllowed && notifiedOps.add(op)) {
                callback(true)
                // The entry is removed from the map before watching stops, so a later
                // startWatching for this op passes the key check.
                val target = listeners.remove(op)
                if (target != null) {
                    try { appOpsManager.stopWatchingMode(target) } catch (t: Throwable) {}
                }
            }
        }

        listeners[op] = listener
        appOpsManager.startWatchingMode(op, packageName, listener)
    }

    fun watchPermissions(callback: (RuntimePermission, Boolean) -> Unit) {
        startWatching("android:fine_location", android.Manifest.permission.ACCESS_FINE_LOCATION) { granted ->
            fineLocationCallback(callback, granted)
        }
        startWatching("android:read_phone_state", android.Manifest.permission.READ_PHONE_STATE) { granted ->
            readPhoneStateCallback(callback, granted)
        }
    }

    companion object {
        /**
         * Denials are dropped, so the outer callback only ever receives true.
         */
        private fun fineLocationCallback(callback: (RuntimePermission, Boolean) -> Unit, granted: Boolean) {
            if (granted) callback(sdk.network.RuntimePermission.ACCESS_FINE_LOCATION, true)
        }
        private fun readPhoneStateCallback(callback: (RuntimePermission, Boolean) -> Unit, granted: Boolean) {
            if (granted) callback(sdk.network.RuntimePermission.READ_PHONE_STATE, true)
        }
    }
}
