// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
package com.ixnedor.sdk.adsbase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnedor.sdk.adsbase.adlisteners.AdDisplayListener;
import com.ixnedor.sdk.adsbase.adlisteners.AdEventListener;
import com.ixnedor.sdk.adsbase.adlisteners.NotDisplayedReason;

import sdk.ads.standin.AdPanel;

public abstract class Ad {
    public enum AdType { INTERSTITIAL, REWARDED_VIDEO }

    public enum AdState { UNPREPARED, PROCESSING, READY, DISPLAYED }

    AdState state = AdState.UNPREPARED;
    AdType type;
    String errorMessage;
    NotDisplayedReason notDisplayedReason;
    boolean tiedToAdm;

    public AdState getState() {
        return state;
    }

    public AdType getType() {
        return type;
    }

    public boolean isReady() {
        return state == AdState.READY;
    }

    public boolean isTiedToAdm() {
        return tiedToAdm;
    }

    public NotDisplayedReason getNotDisplayedReason() {
        return notDisplayedReason;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    // Reports the load on the main looper: a failure with a message, or the ad as ready.
    void finishLoad(AdEventListener listener, String error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            errorMessage = error;
            state = error == null ? AdState.READY : AdState.UNPREPARED;
            if (error == null) {
                listener.onReceiveAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    // A ready ad shows fullscreen over the activity; closing it hides the ad.
    boolean display(Context context, AdDisplayListener listener) {
        notDisplayedReason = !isReady() ? NotDisplayedReason.AD_NOT_READY : context instanceof Activity ? null : NotDisplayedReason.NO_ACTIVITY;
        if (notDisplayedReason != null) {
            listener.adNotDisplayed(this);
            return false;
        }
        state = AdState.DISPLAYED;
        AdPanel.showFullscreen(context, () -> listener.adHidden(this));
        listener.adDisplayed(this);
        return true;
    }
}
