// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
package com.ixnedor.sdk.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onImpression(View view);

    void onClick(View view);
}
