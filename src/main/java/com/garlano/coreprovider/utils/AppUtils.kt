/*
 * Tells debug builds apart by the FLAG_DEBUGGABLE bit of the application flags.
 */
package com.garlano.coreprovider.utils

import android.content.Context
import android.content.pm.ApplicationInfo

object AppUtils {
    @JvmStatic
    fun isDebugBuild(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
