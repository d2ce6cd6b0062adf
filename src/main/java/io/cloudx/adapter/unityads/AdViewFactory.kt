/*
 * Builds a new Unity banner adapter for each banner load request. It copies the request's extras,
 * markup, size, load callback, logger and SDK version into the adapter, which does the actual
 * loading.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdLoader
import io.cloudx.sdk.adapter.AdLoaderFactory
import io.cloudx.sdk.adapter.AdLoadParams

@Keep
object AdViewFactory : AdLoaderFactory {

    override fun create(params: AdLoadParams): AdLoader {
        return UnityBannerAdapter(
            extras = params.extras,
            adMarkup = params.adm,
            adFormat = params.adSize,
            adListener = params.loadCallback,
            logger = params.logger,
            sdkVersion = params.sdkVersion,
        )
    }
}
