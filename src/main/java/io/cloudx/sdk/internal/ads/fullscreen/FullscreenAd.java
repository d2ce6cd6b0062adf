/*
 * Extends the controller contract for fullscreen ads with a readiness check, a SharedFlow of
 * events and a show call that needs an Activity, plus a null-returning default helper.
 */
package io.cloudx.sdk.internal.ads.fullscreen;

import android.app.Activity;

import io.cloudx.sdk.NativeAd;
import io.cloudx.sdk.internal.ads.AdController;

import kotlinx.coroutines.flow.SharedFlow;

public interface FullscreenAd extends AdController {
    boolean isReady();

    SharedFlow getEvent();

    /**
     * Takes an Activity so the ad can be presented over it.
     */
    void show(Activity activity, String placementName, String customData);

    public abstract class Defaults {
        public static NativeAd emptyResult(FullscreenAd fullscreenAd) {
            AdController.Defaults.emptyResult(fullscreenAd);
            return null;
        }
    }
}
