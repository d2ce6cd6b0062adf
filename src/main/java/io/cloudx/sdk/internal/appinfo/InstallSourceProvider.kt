/*
 * Looks up which package installed the host app, at most once per successful run, and keeps the
 * answer for later calls. The query runs on the IO context and uses InstallSourceInfo on Android
 * 11+ or the older installer-name call otherwise, turning a blank answer into null. A separate
 * resolved flag marks that the query has finished. Because of that flag, a null result (unknown
 * installer or a logged failure) is cached as well. Cancellation is rethrown and leaves nothing
 * cached.
 */
package io.cloudx.sdk.internal.appinfo

import android.content.Context
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.buildinfo.BuildInfo
import io.cloudx.sdk.internal.buildinfo.BuildInfoFactory
import io.cloudx.sdk.internal.util.CoroutineRunners
import io.cloudx.sdk.internal.util.SingletonProvider
import java.util.concurrent.CancellationException
import io.cloudx.sdk.internal.util.withIoContext

/**
 * Resolves and caches the package name of the app store that installed the application.
 * Possible values include Google Play (e.g., "com.android.vending"), Samsung Store, etc.
 * May return `null` if the installer cannot be determined.
 */
@Suppress("DEPRECATION")
internal class InstallSourceProvider(private val context: Context, private val buildInfo: BuildInfo) {
    private val logger = Logger.buildTagOnly("InstallSourceProvider")

    companion object {
        private val instance = SingletonProvider { ctx ->
            InstallSourceProvider(ctx, BuildInfoFactory.create())
        }

        fun get(context: Context): InstallSourceProvider = instance[context]
    }

    @Volatile
    private var cachedInstallerPackage: String? = null

    @Volatile
    private var resolved = false

    suspend fun getInstallerPackage(): String? {
        // cachedInstallerPackage alone can't show that a lookup happened, because null is also a
        // valid cached answer.
        if (resolved) {
            return cachedInstallerPackage
        }

        return withIoContext {
            val resolvedInstaller = try {
                queryInstallerPackageName()
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                logger.error("Failed to resolve installer package", e)
                null
            }
            // The value is written before the flag, so a caller that sees resolved as true reads
            // the stored installer, not a stale null.
            cachedInstallerPackage = resolvedInstaller
            resolved = true
            resolvedInstaller
        }

    }

    private fun queryInstallerPackageName(): String? {
        val pm = context.packageManager
        val pkg = context.packageName
        // On both paths an empty or blank installer name becomes null, so callers only ever get a
        // non-blank name or null.
        return if (buildInfo.isAndroid11OrAbove()) {
            // API 30+: use InstallSourceInfo
            pm.getInstallSourceInfo(pkg).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            pm.getInstallerPackageName(pkg)
        }.takeUnless { it.isNullOrBlank() }
    }
}
