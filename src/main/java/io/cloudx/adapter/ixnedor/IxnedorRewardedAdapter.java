/*
 * Holds state for an Ixnedor rewarded ad under the AdapterAdContext contract. The constructor
 * stores the context, adm, extras, listener and logger. destroy logs the placement, clears the
 * rewarded flag and drops the ad reference.
 */
package io.cloudx.adapter.ixnedor;

import android.content.Context;
import android.os.Bundle;

import com.ixnedor.sdk.adsbase.IxnedorRewardedAd;

import io.cloudx.sdk.AdExtra;
import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.AdapterAdContext;
import io.cloudx.sdk.adapter.InterstitialErrorListener;

/**
 * Holds the rewarded ad and the rewarded flag for one Ixnedor placement.
 */
public final class IxnedorRewardedAdapter implements AdapterAdContext {
    public final Context context;
    public final String adm;
    public final Bundle extras;
    public final AdExtra listener;
    public IxnedorRewardedAd rewardedAd;
    /**
     * Reset to false by destroy.
     */
    public boolean rewarded;
    public final Logger logger;

    public IxnedorRewardedAdapter(Context context, String str, Bundle bundle, AdExtra rewardedAdListener, InterstitialErrorListener interstitialErrorListener, Logger logger) {
        this.context = context;
        this.adm = str;
        this.extras = bundle;
        this.listener = rewardedAdListener;
        this.logger = logger;
    }

    @Override
    public void destroy() {
        // The placement ID is read here only for the log message.
        String placementId = IxnedorUtils.getPlacementId(this.extras);
        this.logger.debug("Destroying rewarded ad for Ixnedor placement: " + placementId, null);
        this.rewarded = false;
        this.rewardedAd = null;
    }
}
