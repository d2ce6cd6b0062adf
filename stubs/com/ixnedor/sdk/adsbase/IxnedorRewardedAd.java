// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
// A rewarded ad loads and shows through the SDK's internal Google Mobile Ads loader (AdSdkInitializer,
// RewardedAdWrapper); the placement is the Google ad unit id.
package com.ixnedor.sdk.adsbase;

import android.app.Activity;

import com.ixnedor.sdk.ads.external.config.AdUnitConfig;
import com.ixnedor.sdk.adsbase.adlisteners.AdEventListener;
import com.ixnedor.sdk.adsbase.model.AdPreferences;
import com.ixnedor.sdk.internal.RewardedAdWrapper;

import kotlin.Unit;

public class IxnedorRewardedAd extends Ad {
    private RewardedAdWrapper wrapper;

    public IxnedorRewardedAd() {
        type = AdType.REWARDED_VIDEO;
    }

    public void loadAd(AdPreferences preferences, AdEventListener listener) {
        if (IxnedorSDK.adLoader == null) {
            finishLoad(listener, "SDK not initialized");
            return;
        }
        state = AdState.PROCESSING;
        IxnedorSDK.adLoader.loadRewardedAd(new AdUnitConfig(preferences.getPlacementId()), adapter -> {
            wrapper = (RewardedAdWrapper) adapter;
            finishLoad(listener, wrapper == null ? "Ad loader not initialized" : null);
            return Unit.INSTANCE;
        });
    }

    @Override
    public boolean isReady() {
        return wrapper != null && wrapper.rewardedAd != null;
    }

    public boolean showAd(Activity activity, RewardCallback callback) {
        if (!isReady()) {
            return false;
        }
        state = AdState.DISPLAYED;
        wrapper.rewardCallback = callback;
        wrapper.show(activity);
        return true;
    }
}
