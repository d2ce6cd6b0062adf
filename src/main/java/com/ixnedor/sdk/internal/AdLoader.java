package com.ixnedor.sdk.internal;

import com.ixnedor.sdk.ads.external.config.AdUnitConfig;

import kotlin.jvm.functions.Function1;

/**
 * Loads the SDK's full-screen ads; each load hands the callback an AdAdapter, or null when the
 * loader could not be initialized
 */
public interface AdLoader {
    void initialize();

    void loadInterstitialAd(AdUnitConfig adUnitConfig, Function1 callback);

    void loadRewardedAd(AdUnitConfig adUnitConfig, Function1 callback);
}
