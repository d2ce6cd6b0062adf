// Stand-in for Unity Ads (com.unity3d.ads 4.17.0), an ad service no registry serves.
// A banner: load fills on the main looper from non-empty ad markup once the SDK is initialized; its view
// is the stand-ins' plain "Ad" panel of the configured size in dp, with its impression on first attach
// and a click on a tap. Banners here do not expire.
package com.unity3d.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.function.Consumer;

import sdk.ads.standin.AdPanel;

public final class BannerAd {
    public interface ExpiredListener {
        void onAdExpired(BannerAd ad);
    }

    private final View view;
    ExpiredListener expiredListener;

    private BannerAd(Context context, BannerConfiguration configuration) {
        BannerShowListener listener = configuration.showListener;
        AdPanel panel = new AdPanel(context) {
            {
                setSizeDp(configuration.size.width, configuration.size.height);
                fill();
            }

            @Override
            protected void onImpression() {
                listener.onImpression(BannerAd.this);
            }

            @Override
            protected void onClicked() {
                listener.onClicked(BannerAd.this);
            }
        };
        view = panel;
    }

    // The view is made with the process's application, which the SDK picks up on its own at startup.
    public static void load(BannerConfiguration configuration, LoadListener<BannerAd> listener) {
        Context context = android.app.ActivityThread.currentApplication();
        whenLoaded(configuration.placementId, configuration.adMarkup, error -> listener.onAdLoaded(error == null ? new BannerAd(context, configuration) : null, error));
    }

    // Any ad loads on the main looper: it fails before initialization and without markup (no fill).
    static void whenLoaded(String placementId, String adMarkup, Consumer<UnityAdsError> done) {
        new Handler(Looper.getMainLooper()).post(() -> done.accept(
                !UnityAds.isInitialized ? new UnityAdsError("SDK not initialized")
                        : adMarkup == null || adMarkup.isEmpty() ? new UnityAdsError("No fill for placement " + placementId) : null));
    }

    public View getView() {
        return view;
    }

    public void setOnAdExpired(ExpiredListener listener) {
        expiredListener = listener;
    }
}
