// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.21.0), an ad service no registry serves.
// A banner: a load with a bid fills on the main looper (the stand-ins' plain "Ad" panel, with its impression
// on first attach and a click on a tap); without a bid there is no fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import sdk.ads.standin.AdPanel;

public class AdView extends AdPanel implements Ad {
    private LoadConfig config;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setSizeDp(adSize.width, adSize.height);
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(LoadConfig loadConfig) {
        config = loadConfig;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || config.listener == null) {
                return;
            }
            if (config.bid == null || config.bid.isEmpty()) {
                config.listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                return;
            }
            config.listener.onAdLoaded(this);
            fill();
        });
    }

    @Override
    protected void onImpression() {
        if (!destroyed) {
            config.listener.onLoggingImpression(this);
        }
    }

    @Override
    protected void onClicked() {
        config.listener.onAdClicked(this);
    }

    public void destroy() {
        destroyed = true;
    }

    public static final class LoadConfig {
        AdListener listener;
        String bid;

        public LoadConfig withAdListener(AdListener adListener) {
            listener = adListener;
            return this;
        }

        public LoadConfig withBid(String bidPayload) {
            bid = bidPayload;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}
