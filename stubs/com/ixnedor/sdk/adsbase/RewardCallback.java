// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
package com.ixnedor.sdk.adsbase;

public interface RewardCallback {
    void onRewardEarned();
}
