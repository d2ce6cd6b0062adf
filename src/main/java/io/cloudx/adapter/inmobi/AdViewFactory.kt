package io.cloudx.adapter.inmobi

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdLoader
import io.cloudx.sdk.adapter.AdLoadParams
import io.cloudx.sdk.adapter.AdLoaderFactory

/**
 * Factory for creating [BannerAdapter] instances for InMobi banner ads.
 *
 * This factory is annotated with `@Keep` to prevent obfuscation or removal by ProGuard/R8.
 */
@Keep
internal object AdViewFactory : AdLoaderFactory {

    /**
     * Creates a new [BannerAdapter] instance configured with the provided parameters.
     *
     * @param params The [AdLoadParams] containing context, extras, payload, ad size, listener, logger, and SDK version.
     * @return An [AdLoader] instance for loading and managing banner ads.
     */
    override fun create(params: AdLoadParams): AdLoader =
        BannerAdapter(
            context = params.context,
            extras = params.extras,
            adm = params.adm,
            adSize = params.adSize,
            callback = params.loadCallback,
            logger = params.logger,
            sdkVersion = params.sdkVersion,
        )
}
