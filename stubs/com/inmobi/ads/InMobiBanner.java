// Stand-in for the InMobi SDK (com.inmobi 11.1.1), an ad service no registry serves.
// A banner: load fills on the main looper from a non-empty ad response once the SDK is initialized (the
// stand-ins' plain "Ad" panel, with its impression on first attach and a click on a tap).
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Collections;
import java.util.Map;

import sdk.ads.standin.AdPanel;

public class InMobiBanner extends AdPanel {
    public enum AnimationType { ANIMATION_OFF }

    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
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
            listener.onAdFetchSuccessful(this, new AdMetaInfo());
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
            fill();
        });
    }

    @Override
    protected void onImpression() {
        if (listener != null) {
            listener.onAdImpression(this);
        }
    }

    @Override
    protected void onClicked() {
        if (listener != null) {
            listener.onAdClicked(this, Collections.emptyMap());
        }
    }

    public void destroy() {
        listener = null;
    }
}
