/*
 * Declares what the app reports: logged events, the GDPR consent for personalized ads, a combined
 * user state, and single user properties such as LTV, push count and first-session data.
 */
package com.garlano.ituner.managers.analytics

import com.garlano.ituner.managers.analytics.events.AnalyticsEvent

/** What the app reports: events, and user properties that describe the user. */
interface AnalyticsTracker {
    enum class GdprConsent { UNKNOWN, OUTSIDE_GDPR, CONSENTED, REJECTED }

    fun setGdprAllowPersonalizedAds(consent: GdprConsent)
    /**
     * Takes the same four flags as AnalyticsProvider.setUserState, which a backend without user
     * state ignores.
     */
    fun setUserState(adsConsent: Boolean, hasUserAccount: Boolean, userHasSubscription: Boolean, userHasActiveAlarm: Boolean)
    fun logEvent(event: AnalyticsEvent)
    /**
     * The parameter is nullable, so an unknown answer can be reported as null rather than as
     * false.
     */
    fun setInfaticaUsedThisMonth(hasInfaticaBeenUsed: Boolean?)
    fun setZappingsPerMonth(zappingsThisMonth: Long)
    fun setInterstitialStats(averagePlaysSessionAverage: Float, interstitialCount: Long, interstitialRate: Float, fiveLastsInterstitialRate: Float)
    fun setCurrentLocation(detectedLocation: String)
    fun setAlarmTime(wakeUpEnabled: Boolean, alarmTime: Int)
    fun setRadiosListingType(gridView: Boolean)
    fun setInternetConnectionType(internetConnectionType: String)
    fun setFirstSessionVersion(firstSessionVersion: String)
    fun setFirstSessionTimestamp(timestamp: Long)
    fun setHasNewsTab(hasNews: Boolean)
    fun setPushCount(count: Int)
    fun setUserLtv(ltv: Long)
}
