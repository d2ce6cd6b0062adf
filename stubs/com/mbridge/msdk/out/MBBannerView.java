// Stand-in for the Mintegral SDK (com.mbridge.msdk 17.0.91), an ad service no registry serves.
// A banner: loadFromBid fills on the main looper (a plain "Ad" panel) once the SDK is initialized and the
// bid is not empty. The impression is logged when the loaded banner is first attached to a window; a tap
// is a click.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MBBannerView extends TextView {
    private MBridgeIds ids;
    private BannerAdListener listener;
    private boolean loaded;
    private boolean impressed;

    public MBBannerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onClick(ids);
            }
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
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
            setText("Ad");
            setTextColor(Color.BLACK);
            setBackgroundColor(Color.LTGRAY);
            loaded = true;
            listener.onLoadSuccessed(ids);
            if (isAttachedToWindow()) {
                impress();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            impress();
        }
    }

    private void impress() {
        if (!impressed && listener != null) {
            impressed = true;
            listener.onLogImpression(ids);
        }
    }

    public String getCreativeIdWithUnitId() {
        return null;
    }

    public void release() {
        listener = null;
    }
}
