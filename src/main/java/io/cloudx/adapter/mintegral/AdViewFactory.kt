/*
 * Builds a BannerAdapter for each banner load request, passing along the context, extras bundle,
 * bid markup, requested size, load callback and logger from the request parameters.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdLoader
import io.cloudx.sdk.adapter.AdLoadParams
import io.cloudx.sdk.adapter.AdLoaderFactory

/**
 * Factory for AdView loaders.
 *
 * Loads ads from bid response (ADM)
 */
@Keep
internal object AdViewFactory : AdLoaderFactory {
    override fun create(params: AdLoadParams): AdLoader {
        return BannerAdapter(
            context = params.context,
            adBundle = params.extras,
            adm = params.adm,
            adSize = params.adSize,
            callback = params.loadCallback,
            logger = params.logger,
        )
    }
}
