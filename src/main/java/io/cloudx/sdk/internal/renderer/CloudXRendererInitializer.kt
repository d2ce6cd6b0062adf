/*
 * A renderer initializer that needs no setup: it logs once, reports success straight away through
 * the request's callback, and asks to be initialized on the main thread.
 */
package io.cloudx.sdk.internal.renderer

import io.cloudx.sdk.adapter.AdapterInitializer
import io.cloudx.sdk.adapter.InitRequest
import io.cloudx.sdk.adapter.ThreadRequirement
import io.cloudx.sdk.internal.Logger

object CloudXRendererInitializer : AdapterInitializer {

    override fun initialize(params: InitRequest) {
        Logger.info("CloudX-DSP Initializer", "initialized")
        params.initCallback.onInitialized()
    }

    override fun getInitThreadRequirement(): ThreadRequirement = ThreadRequirement.Companion.main
}
