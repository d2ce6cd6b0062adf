/*
 * Starts loading an ad manager interstitial in its constructor and keeps the loaded ad in a field
 * that show reads. The result arrives only through the onAdLoaded callback. A failed load
 * therefore leaves interstitialAd null, and show keeps doing nothing.
 */
package com.ixnedor.sdk.internal;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.ixnedor.sdk.ads.external.config.AdUnitConfig;

/**
 * Loads the interstitial for the ad unit when created; show does nothing until it has loaded
 */
public final class InterstitialAdWrapper implements AdAdapter {
    public final Context context;
    public final AdUnitConfig adUnitConfig;
    public AdManagerInterstitialAd interstitialAd;

    public InterstitialAdWrapper(Context context, AdUnitConfig adUnitConfig) {
        this.context = context;
        this.adUnitConfig = adUnitConfig;
        // Loads with a default AdRequest and the unit id from the config. The constructor returns
        // before the ad arrives, so the field is set later.
        AdManagerInterstitialAd.load(context, adUnitConfig.getAdUnitId(), new AdRequest.Builder().build(), new AdLoadCallback<AdManagerInterstitialAd>() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    @Override
    public void show(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}
