// Stand-in for the games API's data tracker (outside SDK, not served): records start and sync, sends nothing.
package com.tordato.gamesapi.tracking

import android.app.Application

object DataTracker {
    var started = false
        private set

    fun start(app: Application) {
        started = true
    }

    suspend fun sync(app: Application) = Unit
}
