/*
 * Builds a BannerAdapter for each load request by copying the context, extras, adm, load callback,
 * ad size and logger out of the AdLoadParams.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdLoadParams
import io.cloudx.sdk.adapter.AdLoader
import io.cloudx.sdk.adapter.AdLoaderFactory

@Keep
internal object AdViewFactory : AdLoaderFactory {

    override fun create(
        params: AdLoadParams
    ): AdLoader = BannerAdapter(
        context = params.context,
        serverParams = params.extras,
        adm = params.adm,
        listener = params.loadCallback,
        adSize = params.adSize,
        logger = params.logger,
    )
}
