/*
 * Splits the activity lifecycle between two ForegroundTracker objects: starts go to one and stops
 * to the other, which may be the same object. Every other lifecycle callback does nothing.
 */
package com.garlano.ituner.application.foreground

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Forwards activity starts to the first tracker and stops to the second. */
class ForegroundCallbacks(
    private val startTracker: ForegroundTracker,
    private val stopTracker: ForegroundTracker
) : Application.ActivityLifecycleCallbacks {
    /**
     * When the two trackers differ, each one sees only its half of the start and stop pair.
     */
    override fun onActivityStarted(activity: Activity) = startTracker.onActivityStarted(activity)
    override fun onActivityStopped(activity: Activity) = stopTracker.onActivityStopped(activity)
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
