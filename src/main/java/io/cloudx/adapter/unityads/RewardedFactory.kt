/*
 * Creates a rewarded adapter from an interstitial-shaped request. It hands on the request's
 * extras, markup, interstitial size, interstitial callback, logger and SDK version.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdapterAdContext
import io.cloudx.sdk.adapter.AdapterInfo
import io.cloudx.sdk.adapter.InterstitialAdapterRequest

@Keep
object RewardedFactory : AdapterInfo {

    override fun create(params: InterstitialAdapterRequest): AdapterAdContext {
        return RewardedAdapter(
            extras = params.extras,
            adMarkup = params.adm,
            adSize = params.interstitialSize,
            listener = params.interstitialCallback,
            logger = params.logger,
            sdkVersion = params.sdkVersion,
        )
    }
}
