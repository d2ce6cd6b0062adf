/*
 * Forwards two kinds of ad events to Adjust as named events and ignores every other event, along
 * with consent and user properties.
 */
package com.tordato.countryradios.analytics

import com.garlano.ituner.managers.analytics.AnalyticsProvider
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.tordato.adjust.AdjustTracker

/** The app's attribution backend: paid-ad and revenue events go to Adjust by name. */
class CountryRadiosAnalytics(private val adjustTracker: AdjustTracker) : AnalyticsProvider {
    override fun setConsent(analyticsStorage: Boolean, adStorage: Boolean, adUserData: Boolean, adPersonalization: Boolean) = Unit

    override fun trackEvent(event: AnalyticsEvent) {
        // Event names are built from event fields: an adFormat of Banner becomes ad_paid_banner,
        // while adPlatform is used as it stands, without lowercasing.
        when (event) {
            is AnalyticsEvent.CustomAdImpression -> adjustTracker.trackEvent("ad_paid_${event.adFormat.lowercase()}")
            is AnalyticsEvent.AdImpression -> adjustTracker.trackEvent("ad_revenue_${event.adPlatform}")
            else -> Unit
        }
    }

    override fun setUserProperty(name: String, value: String?) = Unit
}
