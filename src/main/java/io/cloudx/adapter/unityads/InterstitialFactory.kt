/*
 * Creates a new interstitial adapter for each interstitial load request. It passes on the
 * request's extras, markup, interstitial callback, logger and SDK version.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdLoaderInstance
import io.cloudx.sdk.adapter.InterstitialLoadParams
import io.cloudx.sdk.adapter.InterstitialLoaderFactory

@Keep
object InterstitialFactory : InterstitialLoaderFactory {

    override fun create(params: InterstitialLoadParams): AdLoaderInstance {
        return InterstitialAdapter(
            extras = params.extras,
            adMarkup = params.adm,
            callback = params.interstitialCallback,
            logger = params.logger,
            sdkVersion = params.sdkVersion,
        )
    }
}
