/*
 * Creates an InterstitialAdapter for each request, passing the context, extras, adm bid payload,
 * interstitial callback and logger from InterstitialLoadParams; no ad size is passed.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdLoaderInstance
import io.cloudx.sdk.adapter.InterstitialLoadParams
import io.cloudx.sdk.adapter.InterstitialLoaderFactory

@Keep
internal object InterstitialFactory : InterstitialLoaderFactory {
    override fun create(params: InterstitialLoadParams): AdLoaderInstance {
        return InterstitialAdapter(
            context = params.context,
            extras = params.extras,
            adm = params.adm,
            listener = params.interstitialCallback,
            logger = params.logger
        )
    }
}
