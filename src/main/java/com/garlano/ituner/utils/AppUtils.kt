package com.garlano.ituner.utils

import android.app.Application
import android.content.Context
import androidx.preference.PreferenceManager
import com.garlano.ituner.AppServices
import com.garlano.ituner.managers.analytics.AnalyticsTracker

/** Records the first session (version and time) and reports it to analytics. */
object AppUtils {
    private const val KEY_FIRST_VERSION = "app_utils_first_session_version"
    private const val KEY_FIRST_TIME = "app_utils_first_session_timestamp"

    @Volatile
    private var tracker: AnalyticsTracker? = null

    fun initialize(app: Application) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        if (prefs.contains(KEY_FIRST_TIME)) return
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        prefs.edit().putString(KEY_FIRST_VERSION, version).putLong(KEY_FIRST_TIME, System.currentTimeMillis()).apply()
        // The first session is recorded in the background: a tracker set before it hears of it now.
        tracker?.let { setAnalyticsTracker(app, it) }
    }

    fun setAnalyticsTracker(app: Application, tracker: AnalyticsTracker) {
        this.tracker = tracker
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        prefs.getString(KEY_FIRST_VERSION, null)?.let { tracker.setFirstSessionVersion(it) }
        prefs.getLong(KEY_FIRST_TIME, 0L).takeIf { it > 0 }?.let { tracker.setFirstSessionTimestamp(it) }
    }

    /** The data-collection feature runs only while the user allows data collection. */
    fun isFeatureEnabled(context: Context): Boolean =
        (context.applicationContext as AppServices).consentManager.isDataCollectionAllowed()
}
