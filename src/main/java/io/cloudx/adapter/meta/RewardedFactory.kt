/*
 * Creates a MetaRewardedAdapter per request, passing context, extras, adm, interstitial size,
 * callback and logger by position, so their order must match that constructor.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdapterAdContext
import io.cloudx.sdk.adapter.AdapterInfo
import io.cloudx.sdk.adapter.InterstitialAdapterRequest

@Keep
internal object RewardedFactory : AdapterInfo {
    override fun create(
        params: InterstitialAdapterRequest
    ): AdapterAdContext = MetaRewardedAdapter(
        params.context,
        params.extras,
        params.adm,
        params.interstitialSize,
        params.interstitialCallback,
        params.logger
    )
}
