// Stand-in for the AppHarbr ad-quality SDK (com.appharbr.sdk), an outside ad service no registry serves.
// The wrapper that AppHarbr watches one AdMob interstitial through.
package com.appharbr.sdk.engine.mediators.admob.interstitial;

public class AHAdMobInterstitialAd {}
