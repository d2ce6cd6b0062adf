// Stand-in for the InMobi SDK (com.inmobi 11.1.1), an ad service no registry serves.
// A banner: load fills on the main looper from a non-empty ad response once the SDK is initialized (a
// plain "Ad" panel). The impression is reported when the loaded banner is first attached to a window;
// a tap is a click.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Collections;
import java.util.Map;

public class InMobiBanner extends TextView {
    public enum AnimationType { ANIMATION_OFF }

    private BannerAdEventListener listener;
    private boolean loaded;
    private boolean impressed;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onAdClicked(this, Collections.emptyMap());
            }
        });
    }

    public void setExtras(Map<Object, Object> extras) {}

    public void setAnimationType(AnimationType type) {}

    public void setEnableAutoRefresh(boolean enabled) {}

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load(byte[] response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            InMobiAdRequestStatus failure = InMobiAdRequestStatus.forLoad(response);
            if (failure != null) {
                listener.onAdLoadFailed(this, failure);
                return;
            }
            setText("Ad");
            setTextColor(Color.BLACK);
            setBackgroundColor(Color.LTGRAY);
            loaded = true;
            listener.onAdFetchSuccessful(this, new AdMetaInfo());
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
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
        if (!impressed && listener != null) {
            impressed = true;
            listener.onAdImpression(this);
        }
    }

    public void destroy() {
        listener = null;
    }
}
