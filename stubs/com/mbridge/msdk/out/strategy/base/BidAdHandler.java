// Stand-in for the Mintegral SDK (com.mbridge.msdk 17.0.91), an ad service no registry serves.
package com.mbridge.msdk.out.strategy.base;

import android.app.Activity;

public abstract class BidAdHandler {
    public abstract boolean isBidReady();

    public abstract void showFromBid(Activity activity);

    public String getCreativeIdWithUnitId() {
        return null;
    }
}
