package io.cloudx.sdk.adapter

import android.os.Bundle
import android.view.View
import io.cloudx.sdk.AdError

/**
 * A banner adapter's callback to the SDK. Extras carry network details and may be left out.
 */
interface AdListener2 {
    fun onAdLoaded(view: View, extras: Bundle? = null)

    fun onAdImpression(extras: Bundle? = null)

    /** The banner became visible; the SDK counts the impression, so this is optional. */
    fun onAdShown(extras: Bundle? = null) {}

    fun onAdClicked(extras: Bundle? = null)

    fun onAdExpanded(extras: Bundle? = null)

    fun onAdHidden(extras: Bundle? = null)

    fun onAdError(error: AdError, extras: Bundle? = null)
}
