/*
 * Wraps a renderer from AdRendererFactory and adds a one-hour expiry to the loaded ad, relaying
 * the renderer's callbacks to the AdEventListener2. The renderer's onLoad stamps loadedAt from the
 * injected clock. Dismissal, renderer destruction, load errors, show and destroy all clear that
 * stamp. isReady and show compare the stamp against the TTL, so an ad that is not loaded or has
 * expired is never reported ready or rendered.
 */
package io.cloudx.sdk.internal.renderer

import android.content.Context
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.adapter.ActivityProvider
import io.cloudx.sdk.adapter.AdEventListener2
import io.cloudx.sdk.adapter.AdLoaderInstance
import io.cloudx.sdk.adapter.AdapterPayload
import io.cloudx.sdk.internal.common.service.Clock
import io.cloudx.sdk.internal.common.service.ClockFactory
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds

/**
 * Wraps an [AdRenderer] and adds a TTL to it.
 *
 * Ad markup is valid only for [ttlMillis] after [load] completed.
 * If tried to [show] on expired TTL, [onAdError] would be called with [ErrorCode.expired].
 */
class ExpiringAdRenderer @JvmOverloads constructor(
    context: Context,
    placement: String,
    private val listener: AdEventListener2,
    private val clock: Clock = ClockFactory.create(),

    ) : AdLoaderInstance {

    /**
     * Expiry window measured from the moment the renderer reports onLoad.
     */
    private companion object {
        val ttlMillis = 1.hours
    }

    /**
     * Each callback that ends the ad's usable state clears loadedAt, so later isReady and show
     * calls treat the ad as not loaded.
     */
    private val renderer: AdRenderer = AdRendererFactory.createRenderer(context, placement, object : AdRenderer.RendererListener {

        override fun onDismiss() {
            loadedAt = null
            listener.onAdDismissed()
        }

        // A destroy coming from the renderer is reported to the listener as a general error, not
        // as a dismissal.
        override fun onDestroy() {
            loadedAt = null
            listener.onAdError(AdErrors.create(ErrorCode.general()))
        }

        override fun onClick() {
            listener.onAdClicked()
        }

        override fun onComplete() {

        }

        override fun onImpression() {
            listener.onAdImpression()

        }

        override fun onLoad() {
            // Starts the TTL from the injected clock, which lets tests control expiry.
            loadedAt = clock.currentTimeMillis()
            listener.onAdLoaded()
        }

        override fun onLoadError() {
            loadedAt = null
            listener.onAdError(AdErrors.create(ErrorCode.general()))
        }

        override fun onShow() {
            listener.onAdShown()
        }
    })

    private var loadedAt: Long? = null

    private fun isExpired(loadedAt: Long): Boolean {
        // Expired readiness-of-ad timestamp.
        val now = clock.currentTimeMillis()
        // The comparison is inclusive. For example, loadedAt 1,000 and now 3,601,000 give exactly
        // one hour, which counts as expired.
        return (now - loadedAt).milliseconds >= ttlMillis
    }


    /**
     * Returns false when nothing is loaded. An expired stamp is also cleared here, so expiry is
     * detected once and later calls see null.
     */
    override fun isReady(): Boolean {
        loadedAt?.let { loadedAtTimestamp ->
            if (isExpired(loadedAtTimestamp)) {
                loadedAt = null
                return false
            }
        } ?: return false

        return true
    }

    override fun load(payload: AdapterPayload) {
        renderer.load()
    }

    override fun destroy() {
        loadedAt = null
        renderer.destroy()
    }

    override fun show(activityProvider: ActivityProvider) {
        // Picks the error to report: no stamp gives notLoaded, an expired stamp gives expired, and
        // otherwise null lets the renderer show.
        val errorCode: ErrorCode? = loadedAt.let { loadedAtTimestamp ->
            if (loadedAtTimestamp == null) {
                return@let ErrorCode.notLoaded() // Trying to show when ad not loaded.
            }

            if (isExpired(loadedAtTimestamp)) {

                // The ad has expired.
                return@let ErrorCode.expired()
            }

            return@let null
        }

        if (errorCode == null) {
            renderer.show()
        } else {
            listener.onAdError(AdErrors.create(errorCode))
        }
        // Cleared whether or not showing succeeded, so a second show without a new load reports
        // notLoaded.
        loadedAt = null
    }
}
