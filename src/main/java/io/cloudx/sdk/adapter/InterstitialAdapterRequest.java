/*
 * Interstitial request that adds a nullable error listener and a nullable AdExtra, returned by
 * getInterstitialSize.
 */
package io.cloudx.sdk.adapter;

import io.cloudx.sdk.AdExtra;

import org.jetbrains.annotations.Nullable;

public interface InterstitialAdapterRequest extends AdapterRequest {

    @Nullable
    InterstitialErrorListener getInterstitialCallback();

    @Nullable
    AdExtra getInterstitialSize();

}
