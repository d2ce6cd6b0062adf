/*
 * Builds AdMob ads for the shared AdNetwork contract and starts the Mobile Ads SDK once per
 * instance. The factory methods just wrap the given unit or config in the matching AdMob class,
 * and nothing here holds per-ad state.
 */
package com.garlano.coreprovider.ads.network;

import android.app.Application;

import com.garlano.coreprovider.ads.appopen.AdMobAppOpenAd;
import com.garlano.coreprovider.ads.appopen.AppOpenAd;
import com.garlano.coreprovider.ads.banners.AdMobBannerAd;
import com.garlano.coreprovider.ads.banners.BannerAd;
import com.garlano.coreprovider.ads.banners.BannerRefreshConfig;
import com.garlano.coreprovider.ads.domain.AdConfig;
import com.garlano.coreprovider.ads.domain.AdNetworkInfo;
import com.garlano.coreprovider.ads.domain.AdNetworkType;
import com.garlano.coreprovider.ads.domain.AdUnit;
import com.garlano.coreprovider.ads.interstitials.AdMobInterstitial;
import com.garlano.coreprovider.ads.interstitials.InterstitialAdapter;
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig;
import com.garlano.coreprovider.ads.natives.NativeAdapter;
import com.garlano.coreprovider.ads.natives.admob.AdMobNativeAd;
import com.garlano.coreprovider.test.TestDeviceIds;
import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdmobAdNetwork implements AdNetwork {

  public final AdNetworkType network = AdNetworkType.ADMOB;

  @Override
  public AdNetworkType getNetwork() {
    return network;
  }

  public final AtomicBoolean initialized = new AtomicBoolean(false);

  @Override
  public void initialize(Application app) {
    // compareAndSet lets only the first caller through, even when calls race, so repeated
    // initialize calls are no-ops.
    if (!initialized.compareAndSet(false, true)) return;

    // Test device ids go into the request configuration before MobileAds.initialize, so the first
    // requests already use them.
    MobileAds.setRequestConfiguration(
        MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTestDeviceIds(TestDeviceIds.INSTANCE.getDeviceIds(app))
            .build()
    );
    MobileAds.initialize(app);
    // Ads play with app volume at zero and muted.
    MobileAds.setAppVolume(0);
    MobileAds.setAppMuted(true);
  }

  @Override
  public BannerAd createBanner(
      AdUnit unit,
      boolean enabled,
      BannerRefreshConfig bannerConfig
  ) {
    // The refresh config is not passed on; the banner gets the enabled flag and a fixed false.
    return new AdMobBannerAd(unit, enabled, false);
  }

  @Override
  public NativeAdapter createNative(AdNetworkInfo network, boolean trackingEnabled) {
    return new AdMobNativeAd(network, trackingEnabled);
  }

  @Override
  public InterstitialAdapter createInterstitial(AdConfig adConfig, boolean trackingEnabled, InterstitialConfig interstitialConfig) {
    // Only the ad config and tracking flag reach the AdMob interstitial; the interstitial config
    // is dropped.
    return new AdMobInterstitial(adConfig, trackingEnabled);
  }

  @Override
  public AppOpenAd createAppOpen(AdNetworkInfo network) {
    return new AdMobAppOpenAd(network);
  }
}
