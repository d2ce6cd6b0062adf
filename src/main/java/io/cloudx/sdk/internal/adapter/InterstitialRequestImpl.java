/*
 * Immutable interstitial load request that stores its arguments unchanged, as produced by
 * AdapterFactory.createInterstitialRequest. It mirrors BannerAdRequest but carries an
 * AdEventListener2 instead of a load callback and has no ad size. Bundle and map arguments stay
 * shared with the caller.
 */
package io.cloudx.sdk.internal.adapter;

import android.content.Context;
import android.os.Bundle;

import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.AdEventListener2;
import io.cloudx.sdk.adapter.InterstitialLoadParams;

import java.util.Map;

public final class InterstitialRequestImpl implements InterstitialLoadParams {
    private final Context context;
    private final String adUnitId;
    private final String adm;
    private final Bundle extras;
    private final Map<String, Object> bidderParams;
    private final AdEventListener2 callback;
    private final Logger logger;

    public InterstitialRequestImpl(
            Context context,
            String adUnitId,
            String adm,
            Bundle extras,
            Map<String, Object> bidderParams,
            AdEventListener2 callback,
            Logger logger
    ) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adm = adm;
        this.extras = extras;
        this.bidderParams = bidderParams;
        this.callback = callback;
        this.logger = logger;
    }

    /**
     * Returns the listener given at construction, which satisfies InterstitialLoadParams.
     */
    @Override
    public AdEventListener2 getInterstitialCallback() {
        return this.callback;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    /**
     * Returns the caller's map itself; modifications are visible on both sides.
     */
    public Map<String, Object> getBidderParams() {
        return this.bidderParams;
    }

    public Logger getLogger() {
        return this.logger;
    }

    /**
     * Returns the adm string exactly as passed, including null.
     */
    public String getAdm() {
        return this.adm;
    }

    public Context getContext() {
        return this.context;
    }

    public String getSdkVersion() {
        // Reports the shared SdkVersion constant rather than a value stored per request.
        return SdkVersion.getVersion();
    }
}
