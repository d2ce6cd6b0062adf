/*
 * Interstitial load request that adds an AdEventListener2 to the AdapterRequest fields.
 */
package io.cloudx.sdk.adapter;

public interface InterstitialLoadParams extends AdapterRequest {
    AdEventListener2 getInterstitialCallback();
}
