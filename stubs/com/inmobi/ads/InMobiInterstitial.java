// Stand-in for the InMobi SDK (com.inmobi 11.1.1), an ad service no registry serves.
// load fills on the main looper from a non-empty ad response once the SDK is initialized. A ready
// interstitial shows once, fullscreen over the activity it was made with or else the one in front;
// closing it dismisses the ad.
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

import sdk.ads.standin.AdPanel;

public class InMobiInterstitial {
    private final Context context;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setExtras(Map<Object, Object> extras) {}

    public void load(byte[] response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InMobiAdRequestStatus failure = InMobiAdRequestStatus.forLoad(response);
            ready = failure == null;
            if (ready) {
                listener.onAdFetchSuccessful(this, new AdMetaInfo());
                listener.onAdLoadSucceeded(this, new AdMetaInfo());
            } else {
                listener.onAdLoadFailed(this, failure);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        Activity activity = AdPanel.activityFor(context);
        if (!ready || activity == null) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        listener.onAdWillDisplay(this);
        AdPanel.showFullscreen(activity, () -> listener.onAdDismissed(this));
        listener.onAdDisplayed(this, new AdMetaInfo());
        listener.onAdImpression(this);
    }
}
