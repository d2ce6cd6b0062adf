// Stand-in for the Adjust attribution SDK's tracker (outside SDK, not served): logs what it would send.
package com.tordato.adjust

import android.app.Application
import android.util.Log

class AdjustTracker {
    var initialized = false
        private set

    fun initialize(app: Application, token: String, packageName: String, sandbox: Boolean, onError: (Throwable) -> Unit) {
        initialized = true
    }

    fun trackAdRevenue(valueMicros: Long, currencyCode: String) {
        Log.d("Adjust", "ad revenue $valueMicros $currencyCode")
    }

    fun trackPurchase(sku: String, price: Double, currencyCode: String) {
        Log.d("Adjust", "purchase $sku $price $currencyCode")
    }

    fun trackEvent(name: String) {
        Log.d("Adjust", "event $name")
    }
}
