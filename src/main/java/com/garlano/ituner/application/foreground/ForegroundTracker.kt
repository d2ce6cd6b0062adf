package com.garlano.ituner.application.foreground

import android.app.Activity
import android.app.Application
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base for an object that watches activity start and stop events; activeCount is an AtomicInteger
 * so it can be changed from any thread. The first started activity brings the app to the
 * foreground and the last stopped one sends it to the background; activities of an ignored class
 * are not counted.
 */
abstract class ForegroundTracker {
    var activities: List<Activity> = emptyList()
    @JvmField
    val activeCount = AtomicInteger(0)
    private var ignoredActivities: List<Class<out Activity>> = emptyList()

    abstract fun onEnterForeground(activity: Activity)
    abstract fun onEnterBackground(activity: Activity)

    fun setIgnoredActivities(ignored: List<Class<out Activity>>) {
        ignoredActivities = ignored
    }

    private fun isIgnored(activity: Activity) = ignoredActivities.any { it.isInstance(activity) }

    fun onActivityStarted(activity: Activity?) {
        if (activity == null || isIgnored(activity)) return
        if (activeCount.getAndIncrement() == 0) onEnterForeground(activity)
    }

    fun onActivityStopped(activity: Activity?) {
        if (activity == null || isIgnored(activity)) return
        if (activeCount.decrementAndGet() == 0) onEnterBackground(activity)
    }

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
