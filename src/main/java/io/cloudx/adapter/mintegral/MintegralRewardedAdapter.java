/*
 * Holds the inputs for one Mintegral rewarded placement (context, extras, bid token, callback and
 * logger) together with the rewarded video handler reference. destroy logs the placement ID read
 * from the extras and then drops the handler reference without calling the Mintegral handler.
 */
package io.cloudx.adapter.mintegral;

import android.content.Context;
import android.os.Bundle;

import com.mbridge.msdk.out.MBBidRewardVideoHandler;

import io.cloudx.sdk.AdExtra;
import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.AdapterAdContext;
import io.cloudx.sdk.adapter.InterstitialErrorListener;

public final class MintegralRewardedAdapter implements AdapterAdContext {

  public MBBidRewardVideoHandler rewardedHandler;
  public final Context context;
  public final Bundle extras;
  public final String bidToken;
  public final AdExtra adCallback;
  public final Logger logger;

  public MintegralRewardedAdapter(
    Context context,
    Bundle extras,
    String bidToken, // adm
    AdExtra adCallback,
    InterstitialErrorListener errorListener, // Not used
    Logger logger
  ) {
    this.context = context;
    this.extras = extras;
    this.bidToken = bidToken;
    this.adCallback = adCallback;
    this.logger = logger;
  }

  @Override
  public void destroy() {
    String placementId = MintegralHelper.getPlacementId(this.extras);
    this.logger.info("Destroying rewarded ad for Mintegral placement: " + placementId, null);
    // Only the reference is cleared; nothing is called on the handler.
    rewardedHandler = null;
  }

}
