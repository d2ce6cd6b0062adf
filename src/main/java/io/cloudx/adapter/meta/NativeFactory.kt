/*
 * Builds a NativeAdapter for each request, mapping the request's bidderParams to the adapter's
 * options and its banner callback to the error listener, along with context, extras, adm and
 * logger.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.AdapterLifecycle
import io.cloudx.sdk.adapter.AdapterListener
import io.cloudx.sdk.adapter.BannerAdapterRequest

@Keep
internal object NativeFactory : AdapterListener {

    override fun create(
        params: BannerAdapterRequest
    ): AdapterLifecycle = NativeAdapter(
        context = params.context,
        extras = params.extras,
        options = params.bidderParams,
        adm = params.adm,
        bannerErrorListener = params.bannerCallback,
        logger = params.logger
    )
}
