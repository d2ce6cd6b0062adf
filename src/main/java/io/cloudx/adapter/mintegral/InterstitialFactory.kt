/*
 * Creates a MintegralInterstitialAdapter for each interstitial request, passing the context,
 * extras bundle, bid markup, interstitial callback and logger by position, in that order.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdLoaderInstance
import io.cloudx.sdk.adapter.InterstitialLoaderFactory
import io.cloudx.sdk.adapter.InterstitialLoadParams

/**
 * Factory for interstitial loaders.
 */
@Keep
internal object InterstitialFactory : InterstitialLoaderFactory {
    override fun create(params: InterstitialLoadParams): AdLoaderInstance {
        return MintegralInterstitialAdapter(
            params.context,
            params.extras,
            params.adm,
            params.interstitialCallback,
            params.logger,
        )
    }
}
