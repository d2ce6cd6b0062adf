/*
 * Translates MRAID controller callbacks for an HTML ad form into calls on the form's listener,
 * event tracker and measurer. A successful load registers the WebView with the measurer before
 * reporting the form loaded. A load failure goes to the form listener, while show failures and
 * errors go back to the form itself. Browser, URL and link opens all count as clicks, and resize
 * and expand requests are always allowed.
 */
package io.bidmachine.rendering.internal.adform.html;

import android.webkit.WebView;

import io.bidmachine.iab.IabError;
import io.bidmachine.iab.mraid.MraidController;
import io.bidmachine.iab.mraid.ScreenSize;
import io.bidmachine.rendering.internal.adform.AdFormListener;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.measurer.Measurer;
import io.bidmachine.rendering.model.MraidResponse;
import io.bidmachine.rendering.model.RenderingError;

public final class HtmlMraidListener implements MraidController.Listener {

    public final HtmlAdForm htmlAdForm;
    public final AdFormListener adFormListener;
    public final EventTracker eventTracker;
    public final Measurer measurer;

    public HtmlMraidListener(
            HtmlAdForm htmlAdForm,
            AdFormListener adFormListener,
            EventTracker eventTracker,
            Measurer measurer) {
        this.htmlAdForm = htmlAdForm;
        this.adFormListener = adFormListener;
        this.eventTracker = eventTracker;
        this.measurer = measurer;
    }

    @Override
    public void onScreenSizeChanged(MraidController mraidController, ScreenSize screenSizeF) {
    }

    @Override
    public void onShown(MraidController mraidController) {
    }

    @Override
    public void onClose(MraidController mraidController) {
        eventTracker.onClose();
    }

    @Override
    public void onOpenBrowser(MraidController mraidController, String url) {
        eventTracker.onClick(url);
    }

    @Override
    public void onOpenUrl(MraidController mraidController, String url) {
        // Routed through onOpenBrowser, so an opened URL counts as a click with that URL.
        onOpenBrowser(mraidController, url);
    }

    @Override
    public void onLoadFailed(MraidController mraidController, IabError error) {
        // Only the IabError message is carried into the RenderingError passed on.
        adFormListener.onAdFormLoadFailed(htmlAdForm, new RenderingError(error.getMessage()));
    }

    @Override
    public void onMraidResponse(MraidController mraidController, MraidResponse mraidResponse) {
    }

    @Override
    public void onViewableChanged(MraidController mraidController, boolean isVisible) {
        eventTracker.onViewableChanged(isVisible);
    }

    @Override
    public void onShowFailed(MraidController mraidController, IabError error) {
        // Show failures go to the form rather than the listener, unlike load failures.
        htmlAdForm.onShowFailed(new RenderingError(error.getMessage()));
    }

    @Override
    public void onExpired(MraidController mraidController) {
    }

    @Override
    public void onPlayVideo(MraidController mraidController, String url) {
    }

    @Override
    public void onError(MraidController mraidController, IabError error) {
        htmlAdForm.onError(new RenderingError(error.getMessage()));
    }

    @Override
    public void onExpand(MraidController mraidController) {
        eventTracker.onExpand();
    }

    @Override
    public void onLoaded(MraidController mraidController, String url, WebView view, boolean isReady) {
        // The measurer may be null; the WebView is registered before onAdFormLoaded, so
        // measurement covers the view from the moment the form counts as loaded.
        if (measurer != null) {
            measurer.registerWebView(view);
        }
        adFormListener.onAdFormLoaded(htmlAdForm);
    }

    @Override
    public void onOpenLink(MraidController mraidController, String url) {
        onOpenBrowser(mraidController, url);
    }

    @Override
    public boolean onResizeRequested(MraidController mraidController, WebView view, ScreenSize screenSizeF, boolean isResizeProperties) {
        // Returns true for every request, granting a resize whatever the size or properties flag.
        return true;
    }

    @Override
    public boolean onExpandRequested(MraidController mraidController) {
        // Expand requests are likewise always granted.
        return true;
    }
}
