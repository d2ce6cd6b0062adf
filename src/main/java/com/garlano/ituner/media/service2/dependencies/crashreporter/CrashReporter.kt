package com.garlano.ituner.media.service2.dependencies.crashreporter

/** Where non-fatal errors are recorded. */
fun interface CrashReporter {
    fun record(throwable: Throwable)
}
