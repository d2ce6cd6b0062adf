// Stand-in for Unity Ads (com.unity3d.ads 4.17.0), an ad service no registry serves.
// An interstitial: load fills on the main looper from non-empty ad markup once the SDK is initialized. A
// loaded ad shows once, fullscreen over the activity; the impression is reported as it is displayed.
package com.unity3d.ads;

import android.app.Activity;

import sdk.ads.standin.AdPanel;

public final class InterstitialAd {
    private boolean shown;

    private InterstitialAd() {}

    public static void load(InterstitialConfiguration configuration, LoadListener<InterstitialAd> listener) {
        BannerAd.whenLoaded(configuration.placementId, configuration.adMarkup, error -> listener.onAdLoaded(error == null ? new InterstitialAd() : null, error));
    }

    public void show(Activity activity, InterstitialShowListener listener) {
        if (shown) {
            listener.onFailedToShow(this, new UnityAdsError("Ad already shown"));
            return;
        }
        shown = true;
        AdPanel.showFullscreen(activity, () -> listener.onClosed(this));
        listener.onImpression(this);
    }
}
