package sdk.network

import android.content.Context

/**
 * The host app's identity, stored with each sample.
 */
object AppInfoHelper {
    private var appContext: Context? = null

    fun getInstance(context: Context): AppInfoHelper {
        if (appContext == null) appContext = context.applicationContext
        return this
    }

    /** The host app's versionName, or null when the package can't be read. */
    fun appVersion(): String? = appContext?.let { ctx ->
        try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }
}
