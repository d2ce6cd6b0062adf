package io.cloudx.sdk.adapter

import android.os.Bundle
import io.cloudx.sdk.AdError

/**
 * A fullscreen adapter's callback to the SDK. Extras carry network details and may be left out.
 */
interface AdEventListener2 {
    fun onAdLoaded(extras: Bundle? = null)

    fun onAdShown(extras: Bundle? = null)

    fun onAdImpression(extras: Bundle? = null)

    fun onAdClicked(extras: Bundle? = null)

    fun onAdDismissed(extras: Bundle? = null)

    fun onAdError(error: AdError, extras: Bundle? = null)
}
