/*
 * Picks an interstitial loader by creative type and logs the choice first. HTML creatives get an
 * ExpiringAdRenderer built from the bid response. MRAID and VAST throw IllegalStateException, so
 * callers must keep those types away from this method or catch the exception.
 */
package io.cloudx.sdk.internal.renderer;

import android.content.Context;

import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.AdLoaderInstance;
import io.cloudx.sdk.adapter.AdEventListener2;

import kotlin.NoWhenBranchMatchedException;

public final class InterstitialAdapterFactory {
        public static final InterstitialAdapterFactory INSTANCE = new InterstitialAdapterFactory();

        public static final String VERSION = "3.2.0";

    public final AdLoaderInstance createInterstitialAdapter(Context context, String bidResponse, AdEventListener2 adEventListener, CreativeType creativeType) {
        RendererLogger.getLog().log("Creating interstitial adapter with creativeType=" + creativeType, null);
        switch (creativeType) {
            case HTML:
                return new ExpiringAdRenderer(context, bidResponse, adEventListener);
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
