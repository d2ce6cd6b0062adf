package com.garlano.ituner.managers.analytics

import com.garlano.ituner.managers.analytics.events.AnalyticsEvent

/** One analytics backend behind AnalyticsDispatcher. */
interface AnalyticsProvider {
    fun setConsent(analyticsStorage: Boolean, adStorage: Boolean, adUserData: Boolean, adPersonalization: Boolean)
    fun trackEvent(event: AnalyticsEvent)
    fun setUserProperty(name: String, value: String?)
    /** A backend that keeps no user state ignores it. */
    fun setUserState(adsConsent: Boolean, hasUserAccount: Boolean, userHasSubscription: Boolean, userHasActiveAlarm: Boolean) {}
}
