package io.bidmachine.rendering.measurer;

import android.webkit.WebView;

/**
 * A viewability measurer of an HTML ad.
 */
public interface Measurer {

    void registerWebView(WebView webView);
}
