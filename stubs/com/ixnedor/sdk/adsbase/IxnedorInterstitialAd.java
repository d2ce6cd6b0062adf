// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
// A load fills from the bid markup once the SDK is initialized; without markup there is nothing to show (no fill).
package com.ixnedor.sdk.adsbase;

import android.app.Activity;
import android.content.Context;

import com.ixnedor.sdk.adsbase.adlisteners.AdDisplayListener;
import com.ixnedor.sdk.adsbase.adlisteners.AdEventListener;
import com.ixnedor.sdk.adsbase.model.AdPreferences;

public class IxnedorInterstitialAd extends Ad {
    public enum AdMode { AUTOMATIC }

    private Context context;

    public IxnedorInterstitialAd(Context context) {
        this.context = context;
    }

    public void setContext(Activity activity) {
        context = activity;
    }

    public void loadAd(AdMode mode, AdPreferences preferences, AdEventListener listener, String adm) {
        type = preferences.getType();
        tiedToAdm = true;
        state = AdState.PROCESSING;
        finishLoad(listener, !IxnedorSDK.isInitialized() ? "SDK not initialized" : adm == null || adm.isEmpty() ? "No fill: empty response (204)" : null);
    }

    public void loadAd(AdPreferences preferences, AdEventListener listener) {
        loadAd(AdMode.AUTOMATIC, preferences, listener, null);
        tiedToAdm = false;
    }

    public boolean showAd(AdDisplayListener listener) {
        return display(context, listener);
    }
}
