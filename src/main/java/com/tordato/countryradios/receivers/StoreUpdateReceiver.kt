/*
 * Acts only on the broadcast sent when this app's own package has been replaced. It builds a task
 * with CountryRadiosApplication.createWeplan and starts it, passing a check that returns whether
 * the application has consent.
 */
package com.tordato.countryradios.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tordato.countryradios.CountryRadiosApplication

class StoreUpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or any other action returns without doing work.
        if (context == null || intent?.action != Intent.ACTION_MY_PACKAGE_REPLACED) return
        val app = CountryRadiosApplication.instance

        CountryRadiosApplication.createWeplan(app) {
            return@createWeplan shouldRunUpdate(app)
        }.start()
    }

    companion object {
        fun shouldRunUpdate(application: CountryRadiosApplication): Boolean {
            return application.hasConsent()
        }
    }
}
