/*
 * Marks interstitial ads as fullscreen ads with no extra methods.
 */
package io.cloudx.sdk;

import android.app.Activity;

public interface InterstitialAd extends FullscreenAd {
    // Default implementation of show(Activity).
    abstract class InterstitialAdDefaults {
        public static void showDefault(InterstitialAd interstitialAd, Activity activity) {
            // Reuses the fullscreen default, so show(activity) equals show(activity, null, null).
            FullscreenAd.FullscreenAdDefaults.showDefault(interstitialAd, activity);
        }
    }
}
