/*
 * Lets a banner be told when its view is attached to or detached from the view hierarchy.
 */
package io.cloudx.sdk.internal.ads.banner;

import android.view.View;

public interface BannerViewCallback {
    void onViewAttached(View view);

    void onViewDetached(View view);
}
