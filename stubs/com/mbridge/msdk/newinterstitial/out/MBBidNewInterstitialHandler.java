// Stand-in for the Mintegral SDK (com.mbridge.msdk 17.0.91), an ad service no registry serves.
// loadFromBid fills on the main looper once the SDK is initialized and the bid is not empty. A ready
// interstitial shows once, fullscreen over the activity; closing it closes the ad.
package com.mbridge.msdk.newinterstitial.out;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.strategy.base.BidAdHandler;

import sdk.ads.standin.AdPanel;

public class MBBidNewInterstitialHandler extends BidAdHandler {
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidToken) {
        boolean initialized = MBridgeSDKFactory.getMBridgeSDK().isInitialized();
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = initialized && bidToken != null && !bidToken.isEmpty();
            if (ready) {
                listener.onLoadCampaignSuccess(ids);
                listener.onResourceLoadSuccess(ids);
            } else {
                listener.onResourceLoadFail(ids, initialized ? "no fill: empty bid" : "SDK not initialized");
            }
        });
    }

    @Override
    public boolean isBidReady() {
        return ready;
    }

    @Override
    public void showFromBid(Activity activity) {
        if (!ready) {
            listener.onShowFail(ids, "ad not ready");
            return;
        }
        ready = false;
        AdPanel.showFullscreen(activity, () -> listener.onAdClose(ids, new RewardInfo()));
        listener.onAdShow(ids);
    }
}
