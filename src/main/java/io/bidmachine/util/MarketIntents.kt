/*
 * Static entry points for opening an app store. Launching and URI-to-Intent creation delegate to
 * extension functions, while findPlayStoreComponent picks the Play Store activity from resolved
 * targets.
 */
package io.bidmachine.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri

object MarketIntents {

    @JvmStatic
    fun launchStore(
        context: Context,
        packageName: String?,
        callback: LaunchCallback?
    ): Boolean = context.launchStore(packageName, callback)

    @JvmStatic
    fun findPlayStoreComponent(list: List<ResolveInfo>): ComponentName? {
        // The first entry whose package is com.android.vending wins, and its activity's package
        // and class name form the component. No match gives null.
        val resolveInfo = list.firstOrNull { item ->
            item.activityInfo.packageName == "com.android.vending"
        } ?: return null
        return ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
    }

    @JvmStatic
    fun createIntent(uri: Uri): Intent = uri.asIntent()

    @JvmStatic
    fun createIntentFromString(uri: String): Intent = createIntent(Uri.parse(uri))

}
