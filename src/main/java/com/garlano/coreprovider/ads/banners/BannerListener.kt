/*
 * Banner load outcomes; a failure carries its reason and a retry hint.
 */
package com.garlano.coreprovider.ads.banners

import com.garlano.coreprovider.ads.domain.AdLoadError

interface BannerListener {
    fun onAdLoaded()

    fun onAdFailed(error: AdLoadError, shouldRetry: Boolean)
}
