/*
 * Reads the host app's package name, version name and long version code from PackageManager once
 * and caches them. resolveAppInfo runs the lookup on the IO context and stores the result even
 * when the lookup fails. On every return it passes the package name through resolvePackageName.
 * That step replaces a blank name with the context's package name and lets a non-blank DebugConfig
 * name override both. getCachedPackageName reads the cache without suspending, so before the first
 * resolve it falls back to context.packageName.
 */
package io.cloudx.sdk.internal.appinfo

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.buildinfo.BuildInfo
import io.cloudx.sdk.internal.buildinfo.BuildInfoFactory
import io.cloudx.sdk.internal.testing.DebugConfig
import io.cloudx.sdk.internal.util.CoroutineRunners
import io.cloudx.sdk.internal.util.SingletonProvider
import java.util.concurrent.CancellationException
import io.cloudx.sdk.internal.util.withIoContext

/**
 * Utility class for retrieving application information.
 */
@Suppress("DEPRECATION")
internal class AppInfoProvider(private val context: Context, private val buildInfo: BuildInfo) {
    private val logger = Logger.buildTagOnly("AppInfoProvider")

    companion object {
        private val instance = SingletonProvider { context ->
            AppInfoProvider(context, BuildInfoFactory.create())
        }

        operator fun get(context: Context): AppInfoProvider = instance[context]
    }

    @Volatile
    private var cachedAppInfo: AppInfo? = null

    /**
     * Retrieves application information including package name, app version, and version code.
     *
     * @return AppInfo object containing the application's metadata
     */
    suspend fun resolveAppInfo(): AppInfo {
        // A failed lookup is cached too, as an AppInfo with empty fields, so later calls never
        // query PackageManager again.
        val appInfo = cachedAppInfo ?: withIoContext {
            val packageInfo = try {
                queryPackageInfo(context)
            } catch (e: CancellationException) {
                // Cancellation must propagate.
                throw e
            } catch (e: Exception) {
                logger.error("Failed to retrieve app info", e)
                // A null here turns all three fields into empty strings below, and the version
                // code is the long code rendered as decimal text.
                null
            }

            AppInfo(
                packageName = packageInfo?.packageName.orEmpty(),
                appVersion = packageInfo?.versionName.orEmpty(),
                versionCode = packageInfo?.let { PackageInfoCompat.getLongVersionCode(it).toString() }.orEmpty()
            )
        }.also { resolvedInfo -> cachedAppInfo = resolvedInfo }

        // The override runs on every call and is never written to the cache, so the cache always
        // holds the PackageManager values. For example, a cached blank name becomes
        // context.packageName, or the debug name if one is set.
        val resolvedPackageName = resolvePackageName(appInfo.packageName)
        return if (resolvedPackageName == appInfo.packageName) {
            appInfo
        } else {
            appInfo.copy(packageName = resolvedPackageName)
        }
    }

    /**
     * Queries PackageManager and returns the package info of the application.
     */
    private fun queryPackageInfo(context: Context): PackageInfo {
        val pm = context.packageManager
        // Android 13 added the PackageInfoFlags overload, and older releases only have the
        // int-flags form; 0 requests no extra sections in either case.
        return if (buildInfo.isAndroid13OrAbove()) {
            pm.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            pm.getPackageInfo(context.packageName, 0)
        }
    }

    fun getCachedPackageName(): String {
        return cachedAppInfo?.packageName
            ?.takeIf { pkg -> pkg.isNotBlank() }
            ?: context.packageName
    }

    /**
     * The default argument reads the cache at call time. The result is never blank unless
     * context.packageName itself is blank.
     */
    fun resolvePackageName(
        packageNameProducer: String = getCachedPackageName()
    ): String {
        val resolvedPackageName = packageNameProducer
            .takeIf { pkg -> pkg.isNotBlank() }
            ?: context.packageName
        return DebugConfig.getPackageNameDebugOrNull()
            ?.takeIf { pkg -> pkg.isNotBlank() }
            ?: resolvedPackageName
    }
}
