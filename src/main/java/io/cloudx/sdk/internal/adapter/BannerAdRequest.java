/*
 * Immutable banner ad-load request. The constructor stores each argument as given, with no null
 * checks. Each getter returns its field unchanged, so mutable arguments such as the extras Bundle
 * and the bidder map stay shared with the caller rather than copied. The SDK version is not
 * stored; it comes from SdkVersion on each call.
 */
package io.cloudx.sdk.internal.adapter;

import android.content.Context;
import android.os.Bundle;

import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.AdListener2;
import io.cloudx.sdk.adapter.AdLoadParams;
import io.cloudx.sdk.adapter.AdSize2;

import java.util.Map;

public final class BannerAdRequest implements AdLoadParams {
    private final Context context;
    private final String adUnitId;
    private final String adm;
    private final Bundle extras;
    private final Map<String, Object> bidderParams;
    private final AdSize2 size;
    /**
     * Holds the AdListener2 passed as loadCallback; getLoadCallback returns it.
     */
    private final AdListener2 format;
    private final Logger logger;

    public BannerAdRequest(
            Context context,
            String adUnitId,
            String adm,
            Bundle extras,
            Map<String, Object> bidderParams,
            AdSize2 bannerSize,
            AdListener2 loadCallback,
            Logger logger
    ) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adm = adm;
        this.extras = extras;
        this.bidderParams = bidderParams;
        // The constructor parameter bannerSize is stored as size and returned by getAdSize.
        this.size = bannerSize;
        this.format = loadCallback;
        this.logger = logger;
    }

    public AdListener2 getLoadCallback() {
        return this.format;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    /**
     * Returns the caller's map itself, so changes made by an adapter reach the original.
     */
    public Map<String, Object> getBidderParams() {
        return this.bidderParams;
    }

    public Logger getLogger() {
        return this.logger;
    }

    public AdSize2 getAdSize() {
        return this.size;
    }

    public String getAdm() {
        return this.adm;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Not stored per request; every instance reports the same constant from SdkVersion.
     */
    public String getSdkVersion() {
        return SdkVersion.getVersion();
    }
}
