/*
 * Runs up to three startup side effects chosen by flags: preparing an ad, recording an app-start
 * event, and a background push refresh that then records the push count and cancels outdated local
 * notifications.
 */
package com.tordato.countryradios.common.usecases

import com.garlano.ituner.ad.AdManager
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.localpushes.LocalPushNotificationCoordinator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Shared actions run when playback is started: ad preparation, start tracking
 * and, optionally, a background sync of the local pushes.
 */
object StartupUseCase {
    fun run(
        trackStart: Boolean,
        showAd: Boolean,
        syncPushes: Boolean,
    ) {
        if (showAd) {
            AdManager.instance.prepare()
        }
        if (trackStart) {
            val app = CountryRadiosApplication.instance
            app.getAnalytics().trackAppStart()

            // The push sync only runs inside the trackStart branch, so run(trackStart = false,
            // syncPushes = true) syncs nothing.
            if (syncPushes) {
                // GlobalScope binds this job to no caller's lifecycle, so it keeps running after
                // the calling screen is gone; the count is read only after refresh returns.
                GlobalScope.launch(Dispatchers.IO) {
                    app.getPushService().refresh()
                    val pushes = app.getPushService().getCount()
                    app.analyticsTracker.setPushCount(pushes)

                    val external = LocalPushNotificationCoordinator
                    external.cancelOutdatedNotifications(app)
                }
            }
        }
    }
}
