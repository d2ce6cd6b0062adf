package com.garlano.coreprovider.ads.interstitials;

import android.app.Activity;

import com.garlano.coreprovider.ads.listeners.AdRevenueListener;

/**
 * Contract for interstitial adapters: loading, showing and cleanup.
 */
public interface InterstitialAdapter {

    /**
     * Load an interstitial with a specific ad unit.
     */
    void load(
            Activity activity,
            Boolean appHarbrEnabled,
            InterstitialCallback callback,
            AdRevenueListener adRevenueListener,
            String adUnitId
    );

    /**
     * Show the ad.
     */
    boolean show(Activity activity);

    /** Destroy and clean up resources. */
    void destroy();
}
