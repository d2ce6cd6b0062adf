/*
 * Builds CloudX ads and starts the CloudX SDK with the API key given at construction. Banners and
 * interstitials are backed by CloudX classes, while native and app-open requests return null.
 * Initialization runs at most once per instance, and its failures go to Crashlytics instead of the
 * caller.
 */
package com.garlano.coreprovider.ads.network;

import android.app.Application;

import com.garlano.coreprovider.ads.appopen.AppOpenAd;
import com.garlano.coreprovider.ads.banners.BannerAd;
import com.garlano.coreprovider.ads.banners.BannerRefreshConfig;
import com.garlano.coreprovider.ads.banners.CloudXBanner;
import com.garlano.coreprovider.ads.domain.AdConfig;
import com.garlano.coreprovider.ads.domain.AdNetworkInfo;
import com.garlano.coreprovider.ads.domain.AdNetworkType;
import com.garlano.coreprovider.ads.domain.AdUnit;
import com.garlano.coreprovider.ads.interstitials.CloudXInterstitial;
import com.garlano.coreprovider.ads.interstitials.InterstitialAdapter;
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig;
import com.garlano.coreprovider.ads.natives.NativeAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.cloudx.sdk.CloudXSdk;
import io.cloudx.sdk.KeyValue;

import java.util.concurrent.atomic.AtomicBoolean;


public final class CloudXAdNetwork implements AdNetwork {

  public final String apiKey;
  public final AdNetworkType network = AdNetworkType.CLOUDX;
  public final AtomicBoolean initialized = new AtomicBoolean(false);

  public CloudXAdNetwork(String apiKey) {
    this.apiKey = apiKey;
  }

  @Override
  public AdNetworkType getNetwork() {
    return network;
  }

  @Override
  public void initialize(Application app) {
    // The flag is set before the key check, so an instance created with an empty key stays marked
    // initialized and never starts the SDK on later calls.
    if (!initialized.compareAndSet(false, true)) return;

    if (apiKey.length() == 0) return;

    // Kotlin runCatching: only the failure is kept
    Throwable nonFatal = null;
    try {
      // Results reported through the callback are only logged there; exceptions thrown by this
      // call itself are caught below.
      CloudXSdk.initialize(
          app,
          KeyValue.Companion.builder(apiKey).build(),
          new CloudXInitCallback()
      );
    } catch (Throwable e) {
      nonFatal = e;
    }

    if (nonFatal != null) {
      FirebaseCrashlytics.getInstance().recordException(nonFatal);
    }
  }

  @Override
  public BannerAd createBanner(AdUnit unit, boolean trackingEnabled, BannerRefreshConfig bannerConfig) {
    // The tracking flag is ignored; the refresh config goes to the banner.
    return new CloudXBanner(unit, bannerConfig);
  }

  @Override
  public NativeAdapter createNative(AdNetworkInfo network, boolean trackingEnabled) {
    return null;
  }

  @Override
  public InterstitialAdapter createInterstitial(AdConfig adConfig, boolean trackingEnabled, InterstitialConfig interstitialConfig) {
    return new CloudXInterstitial(adConfig, interstitialConfig);
  }

  @Override
  public AppOpenAd createAppOpen(AdNetworkInfo network) {
    return null;
  }
}
