/*
 * Loads a StaticWebView banner for the placement and reports its lifecycle to the AdListener2.
 * load ignores the payload and wires the click flow and the unrecoverable-error flow to the
 * listener in this class's scope. It then loads the page and reports either a loaded ad or an
 * error. Impression and shown are reported together, once, on the first layout in which the view
 * is shown; destroy cancels the scope and destroys the view.
 */
package io.cloudx.sdk.internal.renderer

import android.content.Context
import android.view.View
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.adapter.AdListener2
import io.cloudx.sdk.adapter.AdLoader
import io.cloudx.sdk.adapter.AdapterPayload
import io.cloudx.sdk.internal.util.CoroutineScopes
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

internal class StaticBidBanner(
    private val context: Context,
    private val placementId: String,
    private val listener: AdListener2,
) : AdLoader {
    private val scope = CoroutineScopes.createScope("StaticBidBanner")
    private var reported: Boolean = false

    /**
     * Both the error flow and a failed page load can report, and this flag lets only the first one
     * reach the listener.
     */
    private val errorReported = AtomicBoolean(false)

    private fun reportError() {
        if (errorReported.compareAndSet(false, true)) {
            listener.onAdError(AdErrors.create(ErrorCode.unknown()))
        }
    }

    /**
     * Lazily created banner view.
     */
    private val banner: StaticWebView by lazy {
        createBanner()
    }

    private fun createBanner(): StaticWebView {
        val ctx = context
        val bannerView = StaticWebView(
            context = ctx,
            urlHandler = ContextUrlHandler(ctx),
        )
        // Report impression/visibility when actually laid out and visible
        bannerView.viewTreeObserver.addOnGlobalLayoutListener {
            // isShown is true only when the view and all its ancestors are visible and it is
            // attached, so a banner laid out off screen does not count.
            if (!reported && bannerView.isShown) {
                reported = true
                listener.onAdImpression()
                listener.onAdShown()
            }
        }
        return bannerView
    }

    override fun load(payload: AdapterPayload) {
        // IGNORE ADAPTER PAYLOAD

        banner.clickthroughEvent.onEach {
            listener.onAdClicked()
        }.launchIn(scope)

        scope.launch {
            // Suspends until the banner raises its unrecoverable-error flag.
            banner.hasUnrecoverableError.first { it }

            reportError()
        }
        scope.launch {
            if (banner.loadPage(placementId)) {
                listener.onAdLoaded(banner)
                banner.visibility = View.VISIBLE
            } else {
                reportError()
            }
        }
    }

    override fun destroy() {
        // The scope is cancelled first so that no flow collector calls the listener while the view
        // is being torn down.
        scope.cancel()

        banner.destroy()
    }
}
