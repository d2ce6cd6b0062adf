/*
 * Sends app-start and ad-revenue events to Facebook's AppEventsLogger and stores the last ad time
 * in its own private preferences file. The logger exists only after start, so event calls made
 * before it do nothing. trackAdTimestamp works at any time.
 */
package com.tordato.countryradios.analytics.facebook

import android.app.Application
import android.content.Context
import com.facebook.appevents.AppEventsLogger

/** Reports app starts and ad revenue to Facebook's app events; keeps the last ad time. */
class FacebookAnalytics(context: Context, private val appId: String, private val clientToken: String) {
    private val prefs = context.getSharedPreferences("facebook_analytics", Context.MODE_PRIVATE)
    private var logger: AppEventsLogger? = null

    fun start(app: Application) {
        logger = AppEventsLogger.newLogger(app, appId)
        trackAppStart()
    }

    fun trackAppStart() {
        logger?.logEvent("fb_mobile_activate_app", 0.0, null)
    }

    fun trackAdTimestamp(timeMillis: Long) {
        prefs.edit().putLong("last_ad_time", timeMillis).apply()
    }

    fun trackAdRevenue(valueMicros: Long, currencyCode: String) {
        // Revenue arrives in micros, so 2,500,000 becomes 2.5 in the given currency.
        logger?.logEvent("AdImpression", valueMicros / 1_000_000.0, android.os.Bundle().apply { putString("fb_currency", currencyCode) })
    }
}
