package io.cloudx.sdk.internal.renderer

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Follows a static HTML creative's page: when it has loaded, when it can no longer be shown, and
 * each clickthrough, which opens in the url handler instead of the ad's WebView.
 */
internal class StaticWebViewClient(
    private val scope: CoroutineScope,
    private val urlHandler: UrlHandler,
) : WebViewClient() {
    private val loaded = MutableStateFlow(false)
    private val unrecoverableError = MutableStateFlow(false)
    private val clickthroughs = MutableSharedFlow<Unit>()

    val pageLoaded: StateFlow<Boolean> = loaded
    val hasUnrecoverableError: StateFlow<Boolean> = unrecoverableError
    val clickthroughEvent: SharedFlow<Unit> = clickthroughs

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        loaded.value = false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        loaded.value = true
    }

    /** Only a failure of the creative's own page counts; a broken image or tracker does not. */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame == true) unrecoverableError.value = true
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        unrecoverableError.value = true
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        if (urlHandler.invoke(url)) scope.launch { clickthroughs.emit(Unit) }
        return true
    }
}

/** Fills the IAB cache-busting and timestamp macros of the creative's markup. */
internal fun applyMacros(html: String): String {
    val now = System.currentTimeMillis().toString()
    return html.replace("[CACHEBUSTING]", now).replace("[TIMESTAMP]", now)
}

/** Loads the markup as a page of its own, with no base URL. */
internal fun loadHtml(webView: WebView, html: String) {
    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
}
