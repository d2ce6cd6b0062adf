/*
 * Load-stage callbacks: loaded, failed for a unit, expired.
 */
package io.cloudx.sdk;

public interface AdLoadListener {
    void onAdLoaded(AdInfo ad);

    void onAdLoadFailed(String adUnitId, AdError error);

    void onAdExpired(AdInfo ad);
}
