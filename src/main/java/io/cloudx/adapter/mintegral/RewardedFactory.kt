/*
 * Creates a MintegralRewardedAdapter for each request, passing the context, extras, bid markup,
 * the value read from interstitialSize, null and the logger as its six positional arguments.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdapterAdContext
import io.cloudx.sdk.adapter.AdapterInfo
import io.cloudx.sdk.adapter.InterstitialAdapterRequest

/**
 * Factory for rewarded ad loaders.
 */
@Keep
internal object RewardedFactory : AdapterInfo {
    override fun create(params: InterstitialAdapterRequest): AdapterAdContext {
        val context = params.context
        val bundle = params.extras
        val adm = params.adm
        val rewardedCallback = params.interstitialSize
        val logger = params.logger
        return MintegralRewardedAdapter(context, bundle, adm, rewardedCallback, null, logger)
    }
}
