// Stand-in for Unity Ads (com.unity3d.ads 4.17.0), an ad service no registry serves.
// A banner: load fills on the main looper from non-empty ad markup once the SDK is initialized; its view
// is a plain "Ad" panel of the configured size in dp. The impression is reported when the view is first
// attached to a window; a tap is a click. Banners here do not expire.
package com.unity3d.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class BannerAd {
    public interface ExpiredListener {
        void onAdExpired(BannerAd ad);
    }

    private final View view;
    ExpiredListener expiredListener;

    private BannerAd(Context context, BannerConfiguration configuration) {
        float density = context.getResources().getDisplayMetrics().density;
        BannerShowListener listener = configuration.showListener;
        TextView panel = new TextView(context) {
            private boolean impressed;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (!impressed) {
                    impressed = true;
                    listener.onImpression(BannerAd.this);
                }
            }
        };
        panel.setText("Ad");
        panel.setGravity(Gravity.CENTER);
        panel.setTextColor(Color.BLACK);
        panel.setBackgroundColor(Color.LTGRAY);
        panel.setMinimumWidth((int) (configuration.size.width * density));
        panel.setMinimumHeight((int) (configuration.size.height * density));
        panel.setOnClickListener(v -> listener.onClicked(this));
        view = panel;
    }

    // The view is made with the process's application, which the SDK picks up on its own at startup.
    public static void load(BannerConfiguration configuration, LoadListener<BannerAd> listener) {
        Context context = android.app.ActivityThread.currentApplication();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!UnityAds.isInitialized) {
                listener.onAdLoaded(null, new UnityAdsError("SDK not initialized"));
            } else if (configuration.adMarkup == null || configuration.adMarkup.isEmpty()) {
                listener.onAdLoaded(null, new UnityAdsError("No fill for placement " + configuration.placementId));
            } else {
                listener.onAdLoaded(new BannerAd(context, configuration), null);
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setOnAdExpired(ExpiredListener listener) {
        expiredListener = listener;
    }
}
