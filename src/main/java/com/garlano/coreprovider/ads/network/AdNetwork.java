/*
 * Contract each ad network integration implements: it reports its type, starts its SDK from the
 * Application, and builds banner, native, interstitial and app-open ads for that network. In the
 * implementations shown, a format a network lacks comes back as null, and some ignore the tracking
 * flag or config passed in, so callers need per-network null checks.
 */
package com.garlano.coreprovider.ads.network;

import android.app.Application;

import com.garlano.coreprovider.ads.appopen.AppOpenAd;
import com.garlano.coreprovider.ads.banners.BannerAd;
import com.garlano.coreprovider.ads.banners.BannerRefreshConfig;
import com.garlano.coreprovider.ads.domain.AdConfig;
import com.garlano.coreprovider.ads.domain.AdNetworkInfo;
import com.garlano.coreprovider.ads.domain.AdNetworkType;
import com.garlano.coreprovider.ads.domain.AdUnit;
import com.garlano.coreprovider.ads.interstitials.InterstitialAdapter;
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig;
import com.garlano.coreprovider.ads.natives.NativeAdapter;

public interface  AdNetwork {
  AdNetworkType getNetwork();

  void initialize(Application app);

  BannerAd createBanner(
      AdUnit unit,
      boolean trackingEnabled,
      BannerRefreshConfig bannerConfig
  );

  NativeAdapter createNative(AdNetworkInfo network, boolean trackingEnabled);

  InterstitialAdapter createInterstitial(
      AdConfig adConfig,
      boolean trackingEnabled,
      InterstitialConfig interstitialConfig
  );

  AppOpenAd createAppOpen(AdNetworkInfo network);
}
