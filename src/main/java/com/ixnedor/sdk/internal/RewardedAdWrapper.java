/*
 * Loads a rewarded ad as soon as it is constructed and shows it on request. The load callback only
 * stores the ad, so rewardedAd stays null until loading succeeds and remains null if it fails;
 * show does nothing in that state. When the ad is shown, earned rewards are forwarded to
 * rewardCallback if one has been set.
 */
package com.ixnedor.sdk.internal;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ixnedor.sdk.ads.external.config.AdUnitConfig;
import com.ixnedor.sdk.adsbase.RewardCallback;

public final class RewardedAdWrapper implements AdAdapter {
    public final Context context;
    public final AdUnitConfig adUnitConfig;
    public AdManagerInterstitialAd interstitialAd;
    public RewardedAd rewardedAd;
    public RewardCallback rewardCallback;

    public RewardedAdWrapper(Context context, AdUnitConfig adUnitConfig) {
        this.context = context;
        this.adUnitConfig = adUnitConfig;
        RewardedAd.load(context, adUnitConfig.getAdUnitId(), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
            }
        });
    }

    public static final void onUserEarnedReward(RewardedAdWrapper rewardedAdWrapper, RewardItem rewardItem) {
        RewardCallback callback = rewardedAdWrapper.rewardCallback;
        // The reward item's type and amount are ignored; with no rewardCallback set, the reward is
        // dropped.
        if (callback != null) {
            callback.onRewardEarned();
        }
    }

    public final void show(Activity activity) {
        RewardedAd ad = this.rewardedAd;
        if (ad != null) {
            // The content callback is attached before show so it receives the events of this
            // showing.
            ad.setFullScreenContentCallback(new RewardedAdContentCallback(this));
        }
        RewardedAd adToShow = this.rewardedAd;
        if (adToShow != null) {
            adToShow.show(activity, rewardItem -> onUserEarnedReward(this, rewardItem));
        }
    }
}
