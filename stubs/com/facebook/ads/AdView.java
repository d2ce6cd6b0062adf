// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.21.0), an ad service no registry serves.
// A banner: a load with a bid fills on the main looper (a plain "Ad" panel); without a bid there is no
// fill. The impression is logged when the loaded banner is first attached to a window; a tap is a click.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;
    private LoadConfig config;
    private boolean loaded;
    private boolean impressed;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            if (loaded && config.listener != null) {
                config.listener.onAdClicked(this);
            }
        });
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
            setText("Ad");
            setTextColor(Color.BLACK);
            setBackgroundColor(Color.LTGRAY);
            loaded = true;
            config.listener.onAdLoaded(this);
            if (isAttachedToWindow()) {
                impress();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            impress();
        }
    }

    private void impress() {
        if (!impressed && !destroyed) {
            impressed = true;
            config.listener.onLoggingImpression(this);
        }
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
