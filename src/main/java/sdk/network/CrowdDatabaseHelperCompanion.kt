package sdk.network

import android.content.Context

/**
 * Hands out the one CrowdDatabaseHelper of the process, and readies DataCipher for its values.
 */
class CrowdDatabaseHelperCompanion {
    fun getInstance(context: Context): CrowdDatabaseHelper {
        CrowdDatabaseHelper.instance?.let { return it }
        synchronized(this) {
            CrowdDatabaseHelper.instance?.let { return it }
            DataCipher.init(context.applicationContext)
            return CrowdDatabaseHelper(context.applicationContext).also { CrowdDatabaseHelper.instance = it }
        }
    }
}
