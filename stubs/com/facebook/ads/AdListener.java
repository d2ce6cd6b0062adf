// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.21.0), an ad service no registry serves.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
