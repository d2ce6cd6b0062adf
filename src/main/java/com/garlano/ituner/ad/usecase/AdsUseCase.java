package com.garlano.ituner.ad.usecase;

import com.garlano.coreprovider.ads.appopen.factory.AppOpenFactory;
import com.garlano.coreprovider.ads.banners.factory.BannerAdFactory;
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory;
import com.garlano.coreprovider.ads.natives.factory.NativeAdFactory;

import java.util.List;

/**
 * Lifecycle of the app's ads (load, show, AppHarbr settings) plus one factory per ad format.
 */
public interface AdsUseCase {

    void loadAds();

    void showAds();

    void applyAppHarbrConfig();

    BannerAdFactory getBannerAdFactory();

    BannerAdFactory getMrecAdFactory();

    NativeAdFactory getNativeAdFactory();

    InterstitialFactory getInterstitialAdFactory();

    AppOpenFactory getAppOpenAdFactory();

    /**
     * Raw List; this interface does not fix the element type.
     */
    List getBannerConfigs();

}
