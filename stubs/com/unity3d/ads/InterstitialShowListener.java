// Stand-in for Unity Ads (com.unity3d.ads 4.17.0), an ad service no registry serves.
package com.unity3d.ads;

public interface InterstitialShowListener {
    void onImpression(InterstitialAd ad);

    void onClosed(InterstitialAd ad);

    void onFailedToShow(InterstitialAd ad, UnityAdsError error);
}
