package io.cloudx.sdk;

/**
 * Fullscreen callbacks that add display, display failure and click events to the load callbacks.
 */
public interface FullscreenListener extends AdLoadListener {
    void onAdDisplayed(AdInfo ad);

    void onAdDisplayFailed(AdInfo ad, AdError error);

    void onAdClicked(AdInfo ad);

    /** The fullscreen ad was closed and the app is in front again. */
    void onAdHidden(AdInfo ad);
}
