// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
// A filled banner: a plain "Ad" panel of the requested size in dp. It is received when created, makes
// its impression when first attached to a window, and reports a click when tapped.
package com.ixnedor.sdk.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerBase extends TextView {
    private final BannerListener listener;
    private boolean impressed;

    BannerBase(Context context, int width, int height, BannerListener listener) {
        super(context);
        this.listener = listener;
        float density = getResources().getDisplayMetrics().density;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setMinimumWidth((int) (width * density));
        setMinimumHeight((int) (height * density));
        setOnClickListener(v -> listener.onClick(this));
        listener.onReceiveAd(this);
    }

    public String getErrorMessage() {
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!impressed) {
            impressed = true;
            listener.onImpression(this);
        }
    }
}
