// Stand-in for the InsightCore network-measurement SDK (outside SDK, not served): keeps the consent flag it
// is given and starts only with it; measures nothing.
package com.tordato.insightcore

import android.app.Application

object InsightCore {
    var dataCollectionConsent = false
        private set
    var started = false
        private set

    fun setDataCollectionConsent(app: Application, consent: Boolean) {
        dataCollectionConsent = consent
    }

    fun start(app: Application) {
        started = dataCollectionConsent
    }
}
