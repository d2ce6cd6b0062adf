package com.garlano.ituner.application.foreground

import android.app.Activity
import android.app.Application
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base for an object that watches activity start and stop events; activeCount is an AtomicInteger
 * so it can be changed from any thread.
 */
abstract class ForegroundTracker {
    var activities: List<Activity> = emptyList()
    @JvmField
    val activeCount = AtomicInteger(0)

    abstract fun onActivityStarted(activity: Activity?)
    abstract fun onActivityStopped(activity: Activity?)

    companion object {
        // The same tracker is passed as both ForegroundCallbacks arguments.
        fun register(application: Application, tracker: ForegroundTracker) {
            application.registerActivityLifecycleCallbacks(
                ForegroundCallbacks(
                    tracker,
                    tracker
                )
            )
        }
    }
}
