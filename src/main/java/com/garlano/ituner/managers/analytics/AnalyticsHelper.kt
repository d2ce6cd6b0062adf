/*
 * Sets one user property on every given provider, in list order.
 */
package com.garlano.ituner.managers.analytics

object AnalyticsHelper {
    fun setUserProperty(trackers: List<AnalyticsProvider>, name: String, value: String?) {
        for (tracker in trackers) tracker.setUserProperty(name, value)
    }
}
