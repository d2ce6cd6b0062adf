package io.cloudx.sdk.internal.ads.fullscreen;

import android.app.Activity;

import io.cloudx.sdk.NativeAd2;
import io.cloudx.sdk.internal.ads.AdController;

import kotlinx.coroutines.flow.G;

/**
 * isReady and show are separate calls, and nothing here makes show check isReady.
 */
public interface FullscreenAd extends AdController {
    boolean isReady();

    G getEvent();

    void show(Activity activity, String placementName, String customData);

    /**
     * This only chains to AdController's default and always returns null.
     */
    public abstract class Defaults {
        public static NativeAd2 emptyResult(FullscreenAd fullscreenAd) {
            AdController.Defaults.emptyResult(fullscreenAd);
            return null;
        }
    }
}
