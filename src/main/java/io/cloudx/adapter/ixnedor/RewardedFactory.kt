/*
 * Hands each request's context, markup, extras, interstitial size and logger to a new rewarded
 * adapter, with null as the fifth constructor argument.
 */
package io.cloudx.adapter.ixnedor

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdapterAdContext
import io.cloudx.sdk.adapter.AdapterInfo
import io.cloudx.sdk.adapter.InterstitialAdapterRequest

@Keep
object RewardedFactory : AdapterInfo {
    /**
     * Builds a new IxnedorRewardedAdapter per request, sized from the request's interstitial size.
     */
    override fun create(params: InterstitialAdapterRequest): AdapterAdContext {
        return IxnedorRewardedAdapter(
            params.context,
            params.adm,
            params.extras,
            params.interstitialSize,
            null,
            params.logger
        )
    }
}
