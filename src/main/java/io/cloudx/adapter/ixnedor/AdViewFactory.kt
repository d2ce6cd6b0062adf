/*
 * Builds a fresh BannerAdapter for each banner or MREC load request, passing the request's
 * context, markup, extras, size, load callback and logger straight through.
 */
package io.cloudx.adapter.ixnedor

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdLoader
import io.cloudx.sdk.adapter.AdLoaderFactory
import io.cloudx.sdk.adapter.AdLoadParams

@Keep
object AdViewFactory : AdLoaderFactory {
    override fun create(params: AdLoadParams): AdLoader {
        return BannerAdapter(
            context = params.context,
            adm = params.adm,
            extras = params.extras,
            adSizeType = params.adSize,
            listener = params.loadCallback,
            logger = params.logger
        )
    }
}
