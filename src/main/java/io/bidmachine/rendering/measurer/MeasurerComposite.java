/*
 * Passes one WebView registration to several measurers in list order. An empty list makes
 * registration do nothing.
 */
package io.bidmachine.rendering.measurer;

import android.webkit.WebView;

import java.util.List;

/**
 * Hands each call to every measurer.
 */
public class MeasurerComposite implements Measurer {

    public final List<Measurer> measurers;

    public MeasurerComposite(List<Measurer> measurers) {
        this.measurers = measurers;
    }

    @Override
    public void registerWebView(WebView webView) {
        for (Measurer measurer : measurers) {
            measurer.registerWebView(webView);
        }
    }
}
