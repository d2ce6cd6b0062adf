// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
// A filled banner: the stand-ins' plain "Ad" panel of the requested size in dp. It is received when
// created, makes its impression when first attached to a window, and reports a click when tapped.
package com.ixnedor.sdk.ads.banner;

import android.content.Context;

import sdk.ads.standin.AdPanel;

public class BannerBase extends AdPanel {
    private final BannerListener listener;

    BannerBase(Context context, int width, int height, BannerListener listener) {
        super(context);
        this.listener = listener;
        setSizeDp(width, height);
        fill();
        listener.onReceiveAd(this);
    }

    public String getErrorMessage() {
        return null;
    }

    @Override
    protected void onImpression() {
        listener.onImpression(this);
    }

    @Override
    protected void onClicked() {
        listener.onClick(this);
    }
}
