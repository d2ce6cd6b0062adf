// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.21.0), an ad service no registry serves.
// An interstitial: a load with a bid fills on the main looper, without a bid there is no fill. A loaded ad
// shows once, fullscreen over the activity; its impression is logged as it is displayed.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import sdk.ads.standin.AdPanel;

public class InterstitialAd implements Ad {
    private AdView.LoadConfig config;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {}

    public AdView.LoadConfig buildLoadAdConfig() {
        return new AdView.LoadConfig();
    }

    public void loadAd(AdView.LoadConfig loadConfig) {
        config = loadConfig;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (config.bid == null || config.bid.isEmpty()) {
                config.listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                return;
            }
            loaded = true;
            config.listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    public void show(Activity activity) {
        InterstitialAdListener listener = (InterstitialAdListener) config.listener;
        loaded = false;
        AdPanel.showFullscreen(activity, () -> listener.onInterstitialDismissed(this));
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
    }

    public void destroy() {
        destroyed = true;
    }
}
