package io.cloudx.adapter.ixnedor

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdLoaderInstance
import io.cloudx.sdk.adapter.InterstitialLoadParams
import io.cloudx.sdk.adapter.InterstitialLoaderFactory

@Keep
object InterstitialFactory : InterstitialLoaderFactory {
    /**
     * Builds a new IxnedorInterstitialAdapter per request, with the interstitial callback as its
     * listener.
     */
    override fun create(params: InterstitialLoadParams): AdLoaderInstance {
        return IxnedorInterstitialAdapter(
            params.context,
            params.adm,
            params.extras,
            params.interstitialCallback,
            params.logger
        )
    }
}
