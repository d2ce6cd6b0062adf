package com.garlano.coreprovider.ads.banners

import android.app.Activity
import com.garlano.coreprovider.ads.domain.AdUnit
import com.google.android.gms.ads.AdSize

object BannerSizes {
    fun fromFormat(format: AdUnit.AdUnitFormat): AdSize = AdSize(format.width, format.height)

    /** An anchored adaptive banner as wide as the activity's window, in dp. */
    fun adaptive(activity: Activity): AdSize {
        val metrics = activity.resources.displayMetrics
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (metrics.widthPixels / metrics.density).toInt())
    }
}
