package io.cloudx.sdk.internal.tracker.crash

/**
 * The process's uncaught-exception handler while the SDK runs: it lets [onCrash] record the crash,
 * then hands the exception to the handler that was there before, so the app still crashes as it
 * would have.
 */
internal class SdkCrashHandler(
    private val previousHandler: Thread.UncaughtExceptionHandler?,
    private val onCrash: (Thread, Throwable) -> Unit,
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            onCrash(thread, throwable)
        } finally {
            previousHandler?.uncaughtException(thread, throwable)
        }
    }
}
