package io.cloudx.sdk.internal.renderer

import android.content.Context
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import io.cloudx.sdk.Logger
import io.cloudx.sdk.internal.util.CoroutineScopes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

internal class StaticWebView(
    context: Context,
    urlHandler: UrlHandler,
) : RendererWebView(context) {
    private val logger: Logger = io.cloudx.sdk.internal.Logger.buildTagOnly("StaticWebView")

    private val scope = CoroutineScopes.createScope("StaticWebView")

    private val client: StaticWebViewClient

    val hasUnrecoverableError: StateFlow<Boolean>
    val clickthroughEvent: SharedFlow<Unit>

    init {
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY)
        isHorizontalScrollBarEnabled = false // Hide the horizontal scroll bar.
        isVerticalScrollBarEnabled = false // Hide the vertical scroll bar.

        // Basic
        with(settings) {
            setSupportZoom(false)
            // Ad markup needs JavaScript and DOM storage. File and content URLs stay blocked.
            javaScriptEnabled = true
            domStorageEnabled = true

            // No access
            allowFileAccess = false
            allowContentAccess = false
        }

        // Transparent bg while loading
        setBackgroundColor(Color.TRANSPARENT)

        // Hide by default
        visibility = View.GONE

        // Custom client
        client = StaticWebViewClient(scope, urlHandler)
        // The client runs on this view's scope, so destroy also stops its coroutines.
        webViewClient = client

        hasUnrecoverableError = client.hasUnrecoverableError
        clickthroughEvent = client.clickthroughEvent
    }

    suspend fun loadPage(htmlWithMacros: String): Boolean = coroutineScope {
        // WebView calls must run on the main thread.
        withContext(Dispatchers.Main) {
            try {
                val html = applyMacros(htmlWithMacros)
                loadHtml(this@StaticWebView, html)
            } catch (c: CancellationException) {
                throw c
            } catch (e: Exception) {
                logger.error(e.toString())
            }

            // Wait until the page either loads or fails, then report whether it loaded. The wait is
            // bounded well inside the adapter load timeout that bounds the whole ad load: markup
            // handed to the WebView without an error by then counts as loaded.
            return@withContext withTimeoutOrNull(PAGE_LOAD_TIMEOUT_MS) {
                client.pageLoaded
                    .combine(client.hasUnrecoverableError) { a, b -> a to b }
                    .first { (a, b) -> a || b }
                    .first
            } ?: !client.hasUnrecoverableError.value
        }
    }

    private companion object {
        const val PAGE_LOAD_TIMEOUT_MS = 2_000L
    }

    override fun destroy() {
        super.destroy()
        scope.cancel()
    }
}
