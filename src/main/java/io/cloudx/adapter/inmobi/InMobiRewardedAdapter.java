/*
 * Holds the context, server parameters, bid payload, extras and logger for a rewarded ad backed by
 * an InMobiInterstitial, with the partner version kept for tracking. The only behavior is destroy,
 * which logs the placement id read from the parameters and drops the interstitial reference.
 */
package io.cloudx.adapter.inmobi;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.InMobiInterstitial;

import io.cloudx.sdk.adapter.AdapterAdContext;
import io.cloudx.sdk.adapter.InterstitialErrorListener;
import io.cloudx.sdk.AdExtra;
import io.cloudx.sdk.Logger;

public final class InMobiRewardedAdapter implements AdapterAdContext {

    public final Bundle serverParams;
    public final String payload;
    public final AdExtra extra;

    public final Context context;

    public final Logger logger;

    @Nullable
    public InMobiInterstitial interstitial;

    public final String partnerVersion;

    public InMobiRewardedAdapter(
        Context context,
        Bundle serverParams,
        String payload,
        AdExtra extra,
        InterstitialErrorListener behaviourListener, // Not used
        Logger logger,
        String partnerVersion) {

        this.context = context;
        this.serverParams = serverParams;
        this.payload = payload;
        this.extra = extra;
        this.logger = logger;
        this.partnerVersion = partnerVersion;
    }

    @Override
    public void destroy() {
        var placementId = InMobiUtils.getPlacementId(serverParams);
        logger.debug("Destroying rewarded ad for InMobi placement: " + placementId, null);
        // Only the reference is cleared; the interstitial object itself gets no call here.
        interstitial = null;
    }

}
