/*
 * Installs a process-wide uncaught-exception handler and later sends any crash it stored. An
 * SdkCrashHandler is built from the previously installed default handler and a callback. When the
 * callback gets a throwable whose stack has a frame from an ad network package, it stores the
 * message and stack trace with both the crash tracker and the crash telemetry tracker.
 * sendPendingCrash then asks both trackers to send what they hold.
 */
package io.cloudx.sdk.internal.tracker.crash

import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.packageOf
import io.cloudx.sdk.internal.telemetry.CrashTelemetryTracker

/**
 * Service for registering crash handlers and sending pending crash reports.
 */
internal class CrashReportingService(
    private val crashTracker: CrashTracker,
    private val crashTelemetryTracker: CrashTelemetryTracker,
) {
    companion object {
        /**
         * Computed once, on first use, from every AdNetwork; networks with no package are skipped.
         */
        private val crashPackagePrefixes by lazy {
            AdNetwork.getAll().mapNotNull { it.packageOf() }
        }
    }

    /**
     * Matches if any stack frame's class name begins with any of the prefixes.
     */
    private fun isSdkRelatedCrash(throwable: Throwable): Boolean {
        return throwable.stackTrace.any { element ->
            crashPackagePrefixes.any { prefix -> element.className.startsWith(prefix) }
        }
    }

    fun registerSdkCrashHandler() {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        // Installing again over our own handler is skipped, so repeated calls don't nest handlers.
        if (defaultHandler is SdkCrashHandler) {
            return
        }

        Thread.setDefaultUncaughtExceptionHandler(
            SdkCrashHandler(defaultHandler) { _, throwable ->
                if (isSdkRelatedCrash(throwable)) {
                    val errorMessage = throwable.message ?: "Unknown error"
                    val stackTrace = throwable.stackTraceToString()
                    // Each tracker is called in its own runCatching, so a failure in one neither
                    // skips the other nor throws out of the crash handler.
                    runCatching {
                        crashTracker.cacheCrash(
                            errorMessage = errorMessage,
                            stackTrace = stackTrace,
                        )
                    }
                    runCatching {
                        crashTelemetryTracker.cachePendingCrash(errorMessage, stackTrace)
                    }
                }
            }
        )
    }

    fun sendPendingCrash() {
        // Isolated like the caching above, so one failed send doesn't stop the other.
        runCatching {
            crashTracker.sendPendingCrash()
        }
        runCatching {
            crashTelemetryTracker.sendPendingCrash()
        }
    }
}
