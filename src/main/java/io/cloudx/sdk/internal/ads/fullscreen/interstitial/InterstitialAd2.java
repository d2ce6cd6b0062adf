/*
 * Marks interstitial ads as fullscreen ads with no extra members, and chains its default helper
 * through FullscreenAd's.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial;

import io.cloudx.sdk.NativeAd;
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAd;

public interface InterstitialAd2 extends FullscreenAd {

    public abstract class Defaults {
        public static NativeAd emptyResult(InterstitialAd2 interstitialAd2) {
            // Delegates up the chain, which ends in AdInfo's default, and then returns null.
            FullscreenAd.Defaults.emptyResult(interstitialAd2);
            return null;
        }
    }
}
