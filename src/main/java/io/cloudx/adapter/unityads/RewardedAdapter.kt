package io.cloudx.adapter.unityads

import android.os.Bundle
import io.cloudx.sdk.AdExtra
import io.cloudx.sdk.Logger
import io.cloudx.sdk.adapter.AdapterAdContext
import io.cloudx.sdk.adapter.InterstitialErrorListener

/**
 * Holds one Unity Ads rewarded request. Like the other networks' rewarded adapters, its whole
 * contract is destroy.
 */
internal class RewardedAdapter(
    private val extras: Bundle,
    adMarkup: String,
    adSize: AdExtra?,
    listener: InterstitialErrorListener?,
    private val logger: Logger,
    sdkVersion: String,
) : AdapterAdContext {

    override fun destroy() {
        logger.info("Destroying rewarded ad for Unity Ads placement: ${extras.getPlacementId()}")
    }
}
