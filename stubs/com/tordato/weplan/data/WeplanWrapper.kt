// Stand-in for the Weplan SDK's wrapper (outside SDK, not served). The real SDK runs in its own process,
// named "<package>:weplan"; start() only records that it was asked to start while consent was given, and
// counts those starts in the process.
package com.tordato.weplan.data

import android.app.Application

class WeplanWrapper(private val app: Application, private val hasConsent: () -> Boolean) {
    var started = false
        private set

    fun isSdkProcess(): Boolean = Application.getProcessName() == app.packageName + ":weplan"

    fun start() {
        started = hasConsent()
        if (started) starts++
    }

    companion object {
        var starts = 0
            private set
    }
}
