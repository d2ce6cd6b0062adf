package io.cloudx.adapter.meta

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdapterAdContext
import io.cloudx.sdk.adapter.AdapterInfo
import io.cloudx.sdk.adapter.InterstitialAdapterRequest

@Keep
internal object RewardedFactory : AdapterInfo {
    /**
     * The rewarded adapter is built from an interstitial request, taking interstitialSize and
     * interstitialCallback from it.
     */
    override fun create(
        params: InterstitialAdapterRequest
    ): AdapterAdContext = MetaRewardedAdapter(
        context = params.context,
        extras = params.extras,
        adm = params.adm,
        adSize = params.interstitialSize,
        listener = params.interstitialCallback,
        logger = params.logger
    )
}
