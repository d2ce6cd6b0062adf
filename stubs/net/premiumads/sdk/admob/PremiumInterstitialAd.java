// Stand-in for the PremiumAds AdMob custom-event adapter, an outside ad service no registry serves;
// named only as the key of its request extras.
package net.premiumads.sdk.admob;

public final class PremiumInterstitialAd {}
