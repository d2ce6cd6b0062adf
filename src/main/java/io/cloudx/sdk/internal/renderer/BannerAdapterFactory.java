/*
 * Picks a banner loader by creative type and logs the choice first. Only HTML produces a loader, a
 * StaticBidBanner. MRAID and VAST throw IllegalStateException, so callers must either filter those
 * types out or catch the exception.
 */
package io.cloudx.sdk.internal.renderer;

import android.content.Context;

import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.AdLoader;
import io.cloudx.sdk.adapter.AdListener2;

import kotlin.NoWhenBranchMatchedException;

public final class BannerAdapterFactory {
        public static final BannerAdapterFactory INSTANCE = new BannerAdapterFactory();

        public static final String VERSION = "3.2.0";

    public final AdLoader createBannerAdapter(Context context, String bidResponse, AdListener2 listener, CreativeType creativeType) {
        RendererLogger.getLog().log("Creating banner adapter with creativeType=" + creativeType, null);
        switch (creativeType) {
            case HTML:
                return new StaticBidBanner(context, bidResponse, listener);
            case MRAID:
                throw new IllegalStateException("MRAID not yet supported");
            case VAST:
                throw new IllegalStateException("VAST not yet supported");
            default:
                // Reached only for a CreativeType constant not listed above. A null creativeType
                // throws NullPointerException at the switch instead.
                throw new NoWhenBranchMatchedException();
        }
    }
}
