/*
 * Fans analytics calls out to every AnalyticsProvider in the list it was built with. Events and
 * user state go to each provider directly. The other setters turn their arguments into strings, or
 * into bucketed ranges for rates and alarm times, and pass them with the whole provider list to
 * AnalyticsHelper.setUserProperty. Some setters return early on empty or out-of-range input, so no
 * property is sent for it.
 */
package com.garlano.ituner.managers.analytics

import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import java.util.Locale
import kotlin.math.abs
import timber.log.Timber

class AnalyticsDispatcher(private val trackers: List<AnalyticsProvider>) : AnalyticsTracker {
    override fun setGdprAllowPersonalizedAds(consent: AnalyticsTracker.GdprConsent) {
        Timber.d("setGdprAllowPersonalizedAds => $consent")

        // The exhaustive when maps each consent state to a fixed label, so renaming an enum
        // constant does not change the reported value.
        val consentValue = when (consent) {
            AnalyticsTracker.GdprConsent.UNKNOWN -> "UNKNOWN"
            AnalyticsTracker.GdprConsent.OUTSIDE_GDPR -> "OUTSIDE_GDPR"
            AnalyticsTracker.GdprConsent.CONSENTED -> "CONSENTED"
            AnalyticsTracker.GdprConsent.REJECTED -> "REJECTED"
        }

        AnalyticsHelper.setUserProperty(trackers, "GDPR_POPUP_RESULT", consentValue)
    }

    override fun setUserState(
        adsConsent: Boolean,
        hasUserAccount: Boolean,
        userHasSubscription: Boolean,
        userHasActiveAlarm: Boolean
    ) {
        // Providers are called in list order; an exception thrown by one propagates and the later
        // ones are not reached.
        for (tracker in trackers) {
            tracker.setUserState(adsConsent, hasUserAccount, userHasSubscription, userHasActiveAlarm)
        }
    }

    override fun logEvent(event: AnalyticsEvent) {
        Timber.d("logEvent($event)")

        for (tracker in trackers) {
            tracker.trackEvent(event)
        }
    }

    /**
     * The safe call passes null through as a null value rather than the string "null".
     */
    override fun setInfaticaUsedThisMonth(hasInfaticaBeenUsed: Boolean?) {
        AnalyticsHelper.setUserProperty(
            trackers,
            "INFATICA_USED_THIS_MONTH",
            hasInfaticaBeenUsed?.toString()
        )
    }

    override fun setZappingsPerMonth(zappingsThisMonth: Long) {
        AnalyticsHelper.setUserProperty(
            trackers,
            "ZAPPINGS_PER_MONTH",
            java.lang.Long.toString(zappingsThisMonth)
        )
    }

    override fun setInterstitialStats(
        averagePlaysSessionAverage: Float,
        interstitialCount: Long,
        interstitialRate: Float,
        fiveLastsInterstitialRate: Float
    ) {
        // Each rate is bucketed into a quarter range by formatRate, while the interstitial count
        // is sent exactly.
        AnalyticsHelper.setUserProperty(
            trackers,
            "plays_sessions_rate",
            formatRate(averagePlaysSessionAverage)
        )
        AnalyticsHelper.setUserProperty(
            trackers,
            "interstitials_count",
            java.lang.Long.toString(interstitialCount)
        )
        AnalyticsHelper.setUserProperty(
            trackers,
            "interstitials_rate",
            formatRate(interstitialRate)
        )
        AnalyticsHelper.setUserProperty(
            trackers,
            "interstitial_rate_last_5",
            formatRate(fiveLastsInterstitialRate)
        )
    }

    override fun setCurrentLocation(detectedLocation: String) {
        if (detectedLocation.isEmpty()) return

        AnalyticsHelper.setUserProperty(trackers, "CURRENT_LOCATION", detectedLocation)
    }

    override fun setAlarmTime(wakeUpEnabled: Boolean, alarmTime: Int) {
        // Anything outside 0..1439 is dropped without sending a property.
        if (alarmTime < 0 || alarmTime >= 1440) return  // minutos de un día

        // Enabled and disabled alarms use different property names, so the two states are reported
        // as separate properties.
        val eventName = if (wakeUpEnabled)
            "ALARM_TIME_ENABLED"
        else
            "ALARM_TIME_DISABLED"

        // Example: 1355 gives hour 22 and min 35, which rounds down to 30 and yields 22:30-22:39.
        val hour = alarmTime / 60
        val min = alarmTime % 60

        // e.g. 22:30-22:39 or 07:10-07:19 to group by ranges
        val formattedMinApprox = min / 10 * 10
        val propValue = (String.format(Locale.ROOT, "%02d:%02d", hour, formattedMinApprox)
                + "-"
                + String.format(Locale.ROOT, "%02d:%02d", hour, formattedMinApprox + 9))

        AnalyticsHelper.setUserProperty(trackers, eventName, propValue)
    }

    override fun setRadiosListingType(gridView: Boolean) {
        val eventLabel = if (gridView) "GRID" else "LIST"

        AnalyticsHelper.setUserProperty(trackers, "RADIOS_LISTING_TYPE", eventLabel)
    }

    override fun setInternetConnectionType(internetConnectionType: String) {
        if (internetConnectionType.isEmpty()) return

        AnalyticsHelper.setUserProperty(
            trackers,
            "INTERNET_CONNECTION_TYPE",
            internetConnectionType
        )
    }

    override fun setFirstSessionVersion(firstSessionVersion: String) {
        AnalyticsHelper.setUserProperty(trackers, "FIRST_SESSION_VERSION", firstSessionVersion)
    }

    override fun setFirstSessionTimestamp(timestamp: Long) {
        AnalyticsHelper.setUserProperty(
            trackers,
            "FIRST_SESSION_TIMESTAMP",
            java.lang.Long.toString(timestamp)
        )
    }

    override fun setHasNewsTab(hasNews: Boolean) {
        AnalyticsHelper.setUserProperty(trackers, "has_news_tab", hasNews.toString())
    }

    override fun setPushCount(count: Int) {
        AnalyticsHelper.setUserProperty(trackers, "PUSH_COUNT", count.toString())
    }

    /**
     * The same value is sent under two property names.
     */
    override fun setUserLtv(ltv: Long) {
        AnalyticsHelper.setUserProperty(
            trackers,
            "USER_LTV",
            java.lang.Long.toString(ltv)
        )

        AnalyticsHelper.setUserProperty(
            trackers,
            "USER_LTV_V2",
            java.lang.Long.toString(ltv)
        )
    }

    /**
     * Keeps the integer part and replaces the fraction with its quarter bucket. Example: 2.6 gives
     * fmod 0.6 and intPart 2, so it returns "2.50 to 2.74". For NaN or infinite input fmod is NaN,
     * every comparison fails and the raw rate.toString() is returned.
     */
    private fun formatRate(rate: Float): String {
        val fmod = abs(rate % 1)
        val intPart = (rate - fmod).toInt()

        if (fmod >= 0 && fmod < 0.25f) {
            return intPart.toString() + ".00 to " + intPart + ".24"
        } else if (fmod >= 0.25f && fmod < 0.50f) {
            return intPart.toString() + ".25 to " + intPart + ".49"
        } else if (fmod >= 0.50f && fmod < 0.75f) {
            return intPart.toString() + ".50 to " + intPart + ".74"
        } else if (fmod >= 0.75f) {
            return intPart.toString() + ".75 to " + intPart + ".99"
        }

        return rate.toString()
    }
}
