/*
 * Loads the placement string as page markup into a lazily created StaticWebView and runs all work
 * on its own coroutine scope. Clicks are forwarded as onClick, and the load result is reported
 * once. A later unrecoverable WebView error becomes onDestroy if show has started, or a load error
 * otherwise.
 */
package io.cloudx.sdk.internal.renderer

import android.content.Context
import io.cloudx.sdk.internal.util.CoroutineScopes
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class StaticFullscreenAdRenderer(
    private val context: Context,
    private val placement: String,
    listener: AdRenderer.RendererListener?,
) : AdRenderer {
    var listener: AdRenderer.RendererListener? = listener
        private set
    private var ready: Boolean = false
    /**
     * Ensures onLoadError fires at most once, since both a failed load and an error before show
     * can reach it.
     */
    private var loadErrorDispatched: Boolean = false
    private val scope = CoroutineScopes.createScope("StaticFullscreenAd")
    private val webView by lazy { StaticWebView(context, ContextUrlHandler(context)) }

    override fun destroy() {
        scope.cancel()
        webView.destroy()
    }

    override fun load() {
        webView.clickthroughEvent
            .onEach { listener?.onClick() }
            .launchIn(scope)

        scope.launch {
            // Suspends until the error flag turns true. If it never does, this waits until destroy
            // cancels the scope.
            webView.hasUnrecoverableError.first { hasError -> hasError } // Wait for error
            dispatchShowResult()
        }
        scope.launch {
            val result = webView.loadPage(placement)
            if (result) listener?.onLoad()
            else dispatchLoadError()
        }
    }

    private fun dispatchShowResult() {
        // ready is set only in show, so an error after showing is reported as destruction instead
        // of a load failure.
        if (ready) {
            listener?.onDestroy()
        } else {
            dispatchLoadError()
        }
    }

    private fun dispatchLoadError() {
        if (loadErrorDispatched) return
        loadErrorDispatched = true
        listener?.onLoadError()
    }

    override fun show() {
        scope.launch {
            ready = true
            listener?.onShow()
            listener?.onImpression()
            try {
                StaticAdActivity.show(context, webView)
            } finally {
                listener?.onComplete()
                listener?.onDismiss()
            }
        }
    }
}
