package sdk.network

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build

/**
 * Reads the app's standby bucket, stored with each speed test (it limits how often the system lets
 * background jobs run).
 */
object StandbyBucketHelper {
    private var appContext: Context? = null

    fun getInstance(context: Context): StandbyBucketHelper {
        if (appContext == null) appContext = context.applicationContext
        return this
    }

    /** The current bucket; STANDBY_BUCKET_ACTIVE below API 28, where buckets don't exist. */
    fun currentBucket(): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return UsageStatsManager.STANDBY_BUCKET_ACTIVE
        val manager = appContext?.getSystemService(UsageStatsManager::class.java)
        return manager?.appStandbyBucket ?: UsageStatsManager.STANDBY_BUCKET_ACTIVE
    }
}
