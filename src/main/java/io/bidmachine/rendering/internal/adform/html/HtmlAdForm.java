/*
 * Ties a WebView, created for each form, to an MraidController that loads the AdConfig content
 * into it. The HtmlMraidListener given to the controller holds this form, its listener, its event
 * tracker and its measurer. start() and resume() call WebView.onResume(), pause() calls onPause(),
 * and destroy() leaves teardown to the controller. Show failures and creative errors only update
 * lastError and log. They do not call the AdFormListener.
 */
package io.bidmachine.rendering.internal.adform.html;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import io.bidmachine.iab.mraid.MraidController;
import io.bidmachine.rendering.AdRenderer;
import io.bidmachine.rendering.internal.RenderingLogger;
import io.bidmachine.rendering.internal.adform.AdForm;
import io.bidmachine.rendering.internal.adform.AdFormListener;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.measurer.Measurer;
import io.bidmachine.rendering.model.AdConfig;
import io.bidmachine.rendering.model.RenderingError;

import java.util.Map;

/**
 * Shows the content, an HTML (MRAID) creative, through an MraidController.
 */
public final class HtmlAdForm extends AdForm {

    public final WebView webView;
    public final MraidController mraidController;
    public final Map<String, String> mraidParams;
    /**
     * The last show failure or error the creative reported.
     */
    public RenderingError lastError;

    public HtmlAdForm(Context context, Object adObject, AdRenderer renderer, AdConfig adConfig,
                      AdFormListener adFormListener, EventTracker eventTracker,
                      BrokenCreativeDetector brokenCreativeDetector, Measurer measurer,
                      Map<String, String> mraidParams) {
        super(context, adObject, renderer, adConfig, adFormListener, eventTracker, brokenCreativeDetector);
        this.mraidParams = mraidParams;
        // Created in the constructor, so getView() returns the same WebView before and after
        // load().
        webView = new WebView(context);
        mraidController = new MraidController(webView, new HtmlMraidListener(this, adFormListener, eventTracker, measurer));
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void load() {
        mraidController.load(adConfig.getContent());
    }

    @Override
    public void start(String timeToStart) {
        webView.onResume();
    }

    @Override
    public void pause() {
        // WebView.onPause() stops what the WebView can pause, such as animations, but not
        // JavaScript. The view is paused before the flag is set, and in resume() the flag is
        // cleared before the view resumes.
        webView.onPause();
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
        webView.onResume();
    }

    @Override
    public void destroy() {
        mraidController.destroy();
    }

    public void onShowFailed(RenderingError error) {
        // Overwrites any earlier error, so only the latest one is kept.
        lastError = error;
        RenderingLogger.log("Show failed: " + error);
    }

    public void onError(RenderingError error) {
        lastError = error;
        RenderingLogger.log("Creative error: " + error);
    }
}
