package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.content.Context
import com.garlano.coreprovider.ads.listeners.AdRevenueListener

/** One app-open ad of one network: loaded ahead, shown once. */
abstract class AppOpenAd {
    abstract fun load(context: Context, revenueListener: AdRevenueListener, onResult: (Boolean) -> Unit)

    abstract fun isLoaded(): Boolean

    /** Shows the loaded ad; [onClosed] runs once it is closed or could not show. */
    abstract fun show(activity: Activity, onClosed: () -> Unit): Boolean
}
