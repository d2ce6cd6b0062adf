// Stand-in for the TopsMenu SDK's repository (outside SDK, not served): there is no menu server here, so a
// refresh only counts itself.
package com.tordato.topsmenu.data

class TopsMenuRepository {
    var refreshCount = 0
        private set

    suspend fun refresh(force: Boolean, withConsent: Boolean) {
        refreshCount++
    }
}
