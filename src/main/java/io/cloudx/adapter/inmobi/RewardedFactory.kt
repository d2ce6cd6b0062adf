package io.cloudx.adapter.inmobi

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import io.cloudx.sdk.Logger
import io.cloudx.sdk.adapter.AdapterAdContext
import io.cloudx.sdk.adapter.AdapterInfo
import io.cloudx.sdk.adapter.InterstitialAdapterRequest

/**
 * Factory for creating [InMobiRewardedAdapter] instances.
 *
 * This object is annotated with `@Keep` to prevent obfuscation or removal by ProGuard/R8.
 */
@Keep
internal object RewardedFactory : AdapterInfo {
    /**
     * Every call builds a new InMobiRewardedAdapter; no adapter is cached or shared between
     * requests.
     */
    override fun create(params: InterstitialAdapterRequest): AdapterAdContext {
        val context: Context = params.context
        val extras: Bundle = params.extras
        val payload: String = params.adm
        val adSize = params.interstitialSize
        // The callback is read and handed to the adapter
        val callback = params.interstitialCallback
        val logger: Logger = params.logger
        val sdkVersion: String = params.sdkVersion
        // Context, extras and sdkVersion pass through unchanged, and the payload is the request's
        // adm string.
        return InMobiRewardedAdapter(
            context,
            extras,
            payload,
            adSize,
            callback,
            logger,
            sdkVersion
        )
    }
}
