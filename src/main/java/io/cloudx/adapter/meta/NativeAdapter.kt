/*
 * Wraps a Meta native ad for the SDK's adapter lifecycle. destroy logs the placement from the
 * extras and unregisters the ad's view before destroying the ad. It then clears the reference, so
 * a second destroy does nothing to the ad.
 */
package io.cloudx.adapter.meta

import android.content.Context
import android.os.Bundle
import com.facebook.ads.NativeAd
import io.cloudx.sdk.Logger
import io.cloudx.sdk.adapter.AdapterLifecycle

internal class NativeAdapter(
    private val context: Context,
    private val extras: Bundle,
    private val options: Map<String, Any>,
    private val adm: String,
    bannerErrorListener: io.cloudx.sdk.adapter.BannerErrorListener?,
    private val logger: Logger
) : AdapterLifecycle {

    private var nativeAd: NativeAd? = null

    override fun destroy() {
        val placementId = MetaUtils.getPlacementId(extras)
        logger.info("Destroying native ad for Meta placement: $placementId")
        nativeAd?.unregisterView()
        nativeAd?.destroy()
        nativeAd = null
    }

    companion object
}
