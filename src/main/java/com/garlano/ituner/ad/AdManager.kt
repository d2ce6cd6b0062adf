package com.garlano.ituner.ad

import android.app.Activity

/**
 * The ad hub's hooks that the splash screen calls. Ads are switched off here: there is no app-open
 * ad to prepare or show. The ad stack fills these in.
 */
class AdManager {
    /** An app-open ad is preloaded from preloadAfterSessions and shown from showAfterSessions on. */
    data class AppOpenConfig(val showAfterSessions: Int, val preloadAfterSessions: Int)

    /** Readies the ad stack when playback starts. */
    fun prepare() = Unit

    companion object {
        val instance: AdManager by lazy { AdManager() }

        /** Lists get native ad rows only when this is true. */
        fun shouldShowAds(): Boolean = false
        fun onActivityCreated(activity: Activity) = Unit
        fun onActivityStarted(activity: Activity, placement: String?) = Unit
        fun onActivityStopped() = Unit
        fun onActivityDestroyed() = Unit
        fun isAppOpenAdEnabled(): Boolean = false
        fun getAppOpenConfig(): AppOpenConfig? = null
        fun prepareAppOpenAd() = Unit
        /** True only when an ad was shown over the activity. */
        fun tryShowAppOpenAd(activity: Activity, force: Boolean): Boolean = false
    }
}
