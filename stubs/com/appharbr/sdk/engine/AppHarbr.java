// Stand-in for the AppHarbr ad-quality SDK (com.appharbr.sdk), an outside ad service no registry serves.
// It keeps the views and interstitials registered with it; it finds no incident, so every watched ad
// is verified and the load callback is handed back unwrapped.
package com.appharbr.sdk.engine;

import android.content.Context;
import android.view.View;

import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class AppHarbr {
    private static final Set<Object> watched = Collections.newSetFromMap(new WeakHashMap<>());

    private static final Map<String, String> settings = new HashMap<>();
    private static String placement;

    private AppHarbr() {}

    public static synchronized void initialize(Context context, String placementId, Map<String, String> params) {
        placement = placementId;
        settings.clear();
        settings.putAll(params);
    }

    public static void addBannerView(AdSdk sdk, View view, AHListener listener) {
        watched.add(view);
    }

    public static void removeBannerView(View view) {
        watched.remove(view);
    }

    public static InterstitialAdLoadCallback addInterstitial(AdSdk sdk, AHAdMobInterstitialAd ad, InterstitialAdLoadCallback callback, AHListener listener) {
        watched.add(ad);
        return callback;
    }

    public static void removeInterstitial(AHAdMobInterstitialAd ad) {
        watched.remove(ad);
    }

    public static InterstitialResult getInterstitialResult(AHAdMobInterstitialAd ad) {
        return new InterstitialResult(watched.contains(ad) ? AdStateResult.VERIFIED : AdStateResult.UNKNOWN);
    }
}
