/*
 * Drives a WebView that shows an ad creative and turns its page events into Listener calls. Its
 * Client clears a failure flag when a page starts and sets it on a main-frame error. As a result,
 * a page reports either onLoadFailed or onLoaded, never both. Every link the page follows is
 * intercepted. Links in the mraid scheme become close or expand commands, and all other links go
 * to onOpenUrl. Call load() after construction and destroy() when finished; the WebView cannot be
 * used after destroy.
 */
package io.bidmachine.iab.mraid;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.bidmachine.iab.IabError;
import io.bidmachine.rendering.model.MraidResponse;

/**
 * Shows an HTML creative in a WebView and reports what it does to a Listener: loaded or failed,
 * and every link it opens.
 */
public class MraidController {

    /**
     * This class itself calls only onLoaded, onLoadFailed, onClose, onExpandRequested, onExpand
     * and onOpenUrl.
     */
    public interface Listener {
        void onScreenSizeChanged(MraidController mraidController, ScreenSize screenSize);

        void onShown(MraidController mraidController);

        void onClose(MraidController mraidController);

        void onOpenBrowser(MraidController mraidController, String url);

        void onOpenUrl(MraidController mraidController, String url);

        void onLoadFailed(MraidController mraidController, IabError error);

        void onMraidResponse(MraidController mraidController, MraidResponse mraidResponse);

        void onViewableChanged(MraidController mraidController, boolean isVisible);

        void onShowFailed(MraidController mraidController, IabError error);

        void onExpired(MraidController mraidController);

        void onPlayVideo(MraidController mraidController, String url);

        void onError(MraidController mraidController, IabError error);

        void onExpand(MraidController mraidController);

        void onLoaded(MraidController mraidController, String url, WebView view, boolean isReady);

        void onOpenLink(MraidController mraidController, String url);

        boolean onResizeRequested(MraidController mraidController, WebView view, ScreenSize screenSize, boolean isResizeProperties);

        boolean onExpandRequested(MraidController mraidController);
    }

    public final WebView webView;
    public final Listener listener;

    public MraidController(WebView webView, Listener listener) {
        this.webView = webView;
        this.listener = listener;
        webView.setWebViewClient(new Client());
    }

    public void load(String html) {
        // With a null base URL the page loads with no origin of its own.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void destroy() {
        webView.destroy();
    }

    public final class Client extends WebViewClient {
        private boolean failed;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resets the flag so that a reload after an error can report onLoaded again.
            failed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!failed) {
                listener.onLoaded(MraidController.this, url, view, true);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors in subresources, such as an image, do not fail the load.
            if (request.isForMainFrame()) {
                failed = true;
                // A null description becomes the text "null".
                listener.onLoadFailed(MraidController.this, new IabError(String.valueOf(error.getDescription())));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (MraidHandler.SCHEME.equalsIgnoreCase(request.getUrl().getScheme())) {
                if ("close".equals(request.getUrl().getHost())) {
                    listener.onClose(MraidController.this);
                } else if ("expand".equals(request.getUrl().getHost()) && listener.onExpandRequested(MraidController.this)) {
                    listener.onExpand(MraidController.this);
                }
            } else {
                listener.onOpenUrl(MraidController.this, url);
            }
            // Returning true keeps the WebView from navigating on its own.
            return true;
        }
    }
}
