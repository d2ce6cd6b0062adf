// Stand-in for the Mintegral SDK (com.mbridge.msdk 17.0.91), an ad service no registry serves.
// A banner: loadFromBid fills on the main looper once the SDK is initialized and the bid is not empty (the
// stand-ins' plain "Ad" panel, with its impression on first attach and a click on a tap).
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import sdk.ads.standin.AdPanel;

public class MBBannerView extends AdPanel {
    private MBridgeIds ids;
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
        setSizeDp(size.width, size.height);
    }

    public void setRefreshTime(int seconds) {}

    public void setAllowShowCloseBtn(boolean allow) {}

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidToken) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (!MBridgeSDK.initialized || MBridgeSDK.isEmpty(bidToken)) {
                listener.onLoadFailed(ids, MBridgeSDK.initialized ? "no fill: empty bid" : "SDK not initialized");
                return;
            }
            listener.onLoadSuccessed(ids);
            fill();
        });
    }

    @Override
    protected void onImpression() {
        if (listener != null) {
            listener.onLogImpression(ids);
        }
    }

    @Override
    protected void onClicked() {
        if (listener != null) {
            listener.onClick(ids);
        }
    }

    public String getCreativeIdWithUnitId() {
        return null;
    }

    public void release() {
        listener = null;
    }
}
