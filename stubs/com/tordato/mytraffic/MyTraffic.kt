// Stand-in for the MyTraffic data-collection SDK (outside SDK, not served): records its state, collects nothing.
package com.tordato.mytraffic

import android.app.Application

object MyTraffic {
    var initialized = false
        private set
    var started = false
        private set

    fun initialize(app: Application, key: String) {
        initialized = true
    }

    fun start() {
        started = initialized
    }

    fun refreshConsent() = Unit
}
