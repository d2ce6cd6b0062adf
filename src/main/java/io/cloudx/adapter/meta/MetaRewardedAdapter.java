/*
 * Holds the inputs for one Meta rewarded interstitial placement (context, extras bundle, bid
 * token, callback and logger) and tears down the Meta ad object on destroy. The placement ID is
 * read from the extras through MetaUtils only for logging.
 */
package io.cloudx.adapter.meta;

import android.content.Context;
import android.os.Bundle;

import com.facebook.ads.RewardedInterstitialAd;

import io.cloudx.sdk.AdExtra;
import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.AdapterAdContext;
import io.cloudx.sdk.adapter.InterstitialErrorListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MetaRewardedAdapter implements AdapterAdContext {

  public final Bundle extras;
  public final Context context;
  public final String bidToken;
  public final AdExtra adCallback;
  public RewardedInterstitialAd rewardedAd;
  public final AtomicBoolean loadStarted;
  public final Logger logger;

  public MetaRewardedAdapter(
    Context context,
    Bundle extras,
    String bidToken,
    AdExtra adCallback,
    InterstitialErrorListener errorListener, // Not used
    Logger logger
  ) {
    this.context = context;
    this.extras = extras;
    this.bidToken = bidToken;
    this.adCallback = adCallback;
    this.logger = logger;
    // Starts false; an AtomicBoolean lets the flag be checked and set as one step from any thread.
    this.loadStarted = new AtomicBoolean(false);
  }

  @Override
  public void destroy() {
    String placementId = MetaUtils.getPlacementId(extras);
    logger.info("Destroying rewarded ad for Meta placement: " + placementId, null);
    if (rewardedAd != null) {
      rewardedAd.destroy();
    }
    // Cleared after destroying so a second destroy call finds null and skips the Meta call.
    rewardedAd = null;
  }

}
