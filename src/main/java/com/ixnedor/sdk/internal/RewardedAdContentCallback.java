package com.ixnedor.sdk.internal;

import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * A rewarded ad shows once: after it is dismissed the wrapper holds no ad
 */
public final class RewardedAdContentCallback extends FullScreenContentCallback {
    public final RewardedAdWrapper wrapper;

    public RewardedAdContentCallback(RewardedAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        wrapper.rewardedAd = null;
    }
}
