package io.cloudx.adapter.inmobi

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdLoaderInstance
import io.cloudx.sdk.adapter.InterstitialLoadParams
import io.cloudx.sdk.adapter.InterstitialLoaderFactory

/**
 * Factory for creating [InMobiInterstitialAdapter] instances.
 *
 * This object is annotated with `@Keep` to prevent obfuscation or removal by ProGuard/R8.
 */
@Keep
internal object InterstitialFactory : InterstitialLoaderFactory {

    /**
     * Creates a new [InMobiInterstitialAdapter] instance for the given request parameters.
     *
     * @param params The [InterstitialLoadParams] containing context, extras, payload, callback, logger, and SDK version.
     * @return An [AdLoaderInstance] representing the created InMobi interstitial adapter.
     */
    override fun create(params: InterstitialLoadParams): AdLoaderInstance =
        InMobiInterstitialAdapter(
            params.context,
            params.extras,
            params.adm,
            params.interstitialCallback,
            params.logger,
            params.sdkVersion,
        )
}
