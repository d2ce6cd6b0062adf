/*
 * Loads and shows a Mintegral interstitial from a bid response and forwards Mintegral's callbacks
 * to the SDK's AdEventListener2. load checks SDK initialization, then placement ID, ad unit ID and
 * bid token (adm). Each missing value is reported as an error through the callback instead of
 * loading. Otherwise load takes the unit's shared handler from MintegralHandlerCache, attaches a
 * new InterstitialListener and calls loadFromBid; show calls showFromBid only when isBidReady is
 * true. destroy drops both handler and callback, so later Mintegral events are not forwarded.
 */
package io.cloudx.adapter.mintegral;

import android.content.Context;
import android.os.Bundle;

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.strategy.base.BidAdHandler;

import io.cloudx.sdk.AdErrors;
import io.cloudx.sdk.ErrorCode;
import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.ActivityProvider;
import io.cloudx.sdk.adapter.AdErrorListener;
import io.cloudx.sdk.adapter.AdEventListener2;
import io.cloudx.sdk.adapter.AdLoaderInstance;
import io.cloudx.sdk.adapter.AdapterPayload;

public final class MintegralInterstitialAdapter implements AdLoaderInstance {

  /**
   * Set by load and cleared by destroy; before load, isReady returns false and show reports
   * ad-not-ready.
   */
  public MBBidNewInterstitialHandler interstitialHandler;
  public final Context context;
  public final Bundle extras;
  public final String bidToken;
  /**
   * Not final because destroy nulls it; every use reads it into a local and checks for null first.
   */
  public AdEventListener2 adCallback;
  public final Logger logger;

  public MintegralInterstitialAdapter(
    Context context,
    Bundle extras,
    String bidToken, // adm
    AdEventListener2 adCallback,
    Logger logger
  ) {
    this.context = context;
    this.extras = extras;
    this.bidToken = bidToken;
    this.adCallback = adCallback;
    this.logger = logger;
  }

  @Override
  public boolean isReady() {
    BidAdHandler handler = this.interstitialHandler;
    // False before load and after destroy, since the handler is null then.
    return handler != null ? handler.isBidReady() : false;
  }

  @Override
  public void load(AdapterPayload adapter) {
    Logger adapterLogger = this.logger;

    // With no callback, the not-initialized case only logs and the method ends.
    if (!MintegralSdkState.isSdkInitialized()) {
      adapterLogger.warn("Mintegral SDK not initialized", null);
      AdEventListener2 adListener = this.adCallback;
      if (adListener != null) {
        adListener.onAdError(AdErrors.create(ErrorCode.notInitialized(), "Mintegral SDK not initialized", null), null);
        return;
      }
      
    } else {
      String placementId = MintegralHelper.getPlacementId(this.extras);
      String unitId = MintegralHelper.getAdUnitId(this.extras);
      if (placementId != null && placementId.length() != 0) {
        if (unitId != null && unitId.length() != 0) {
          String adm = this.bidToken;
          // An empty token is reported as a bad request instead of being passed to loadFromBid.
          if (adm.length() != 0) {

            adapterLogger.info("Loading interstitial ad for Mintegral placement: " + placementId + ", adUnit: " + unitId, null);

            MintegralHandlerCache cache = MintegralHandlerCache.instance;

            // The handler comes from the cache by unit ID, so adapters for the same unit share one
            // handler object.
            MBBidNewInterstitialHandler handler = cache.getOrCreateInterstitialHandler(this.context, placementId, unitId);
            this.interstitialHandler = handler;
            // A new listener is registered on every load; it keeps placementId for its logs and
            // forwards events through this adapter's adCallback.
            handler.setInterstitialVideoListener((NewInterstitialListener) (new MintegralInterstitialAdapter.InterstitialListener(placementId)));

            adapterLogger.info("Starting to load interstitial ad from bid for Mintegral placement: " + placementId, null);
      
            // The outcome comes back through InterstitialListener: onResourceLoadSuccess reports
            // loaded, onResourceLoadFail reports an error.
            handler.loadFromBid(adm);
           
          } else {
            adapterLogger.warn("Mintegral bid token (adm) is empty", null);
            AdEventListener2 adListener = this.adCallback;
            if (adListener != null) {
              adListener.onAdError(AdErrors.create(ErrorCode.Companion.getAdapterBadRequest(), "Mintegral bid token (adm) is empty", null), null);
            }
          }

        } else {
          adapterLogger.warn("Mintegral ad unit ID is null or empty", null);
          AdEventListener2 adListener = this.adCallback;
          if (adListener != null) {
            adListener.onAdError(AdErrors.create(ErrorCode.Companion.getAdapterBadRequest(), "Mintegral ad unit ID is null or empty", null), null);
          }
        }

      } else {
        adapterLogger.warn("Mintegral placement ID is null or empty", null);
        AdEventListener2 adListener = this.adCallback;
        if (adListener != null) {
          adListener.onAdError(AdErrors.create(ErrorCode.Companion.getAdapterBadRequest(), "Mintegral placement ID is null or empty", null), null);
        }
      }

    }
  }

  @Override
  public void destroy() {
    String placementId = MintegralHelper.getPlacementId(this.extras);
    this.logger.info("Destroying interstitial ad for Mintegral placement: " + placementId, null);
    // Only this reference is dropped; the handler stays in MintegralHandlerCache for later loads
    // of the same unit.
    this.interstitialHandler = null;
    // With the callback null, every listener method skips forwarding after destroy.
    this.adCallback = null;
  }

  @Override
  public void show(ActivityProvider activityProvider) {
    String placementId = MintegralHelper.getPlacementId(this.extras);
    this.logger.info("Attempting to show interstitial ad for Mintegral placement: " + placementId, null);

    BidAdHandler handler = this.interstitialHandler;
    if (handler == null) {
      this.logger.error("Interstitial ad handler is null", null);

      AdEventListener2 adListener = this.adCallback;
      if (adListener != null) {
        adListener.onAdError(AdErrors.create(ErrorCode.Companion.getAdapterAdNotReady(), "Interstitial ad handler is null", null), null);
      }
    
    } else {
      // A handler that is not ready gets the same ad-not-ready error as a null handler, and
      // showFromBid is not called.
      if (handler.isBidReady()) {
        this.logger.info("Showing interstitial ad for Mintegral placement: " + placementId, null);
        handler.showFromBid(activityProvider.getActivity());

      } else {
        this.logger.error("Interstitial ad is not ready to show (isBidReady=false)", null);
  
        AdEventListener2 adListener = this.adCallback;
        if (adListener != null) {
          adListener.onAdError(AdErrors.create(ErrorCode.Companion.getAdapterAdNotReady(), "Interstitial ad is not ready to show (isBidReady=false)", null), null);
        }
      }
    }
  }

  /**
   * Inner class, so each callback reads the adapter's current handler and adCallback when the
   * event fires, not values captured at load.
   */
  public final class InterstitialListener implements NewInterstitialListener {
    public final String placementId;

    public InterstitialListener(String placementId) {
      super();
      this.placementId = placementId;
    }

    @Override
    public void onResourceLoadSuccess(MBridgeIds id) {
      BidAdHandler handler = MintegralInterstitialAdapter.this.interstitialHandler;
      // The creative ID is only logged; after destroy the handler is null and the log shows null.
      String creativeId = handler != null ? handler.getCreativeIdWithUnitId() : null;
      MintegralInterstitialAdapter.this.logger.info("Interstitial ad resources loaded for Mintegral placement: " + this.placementId + ", creativeId: " + creativeId, null);
      AdEventListener2 adListener = MintegralInterstitialAdapter.this.adCallback;
      if (adListener != null) {
        adListener.onAdLoaded(null);
      }
    }

    @Override
    public void onResourceLoadFail(MBridgeIds id, String reason) {
      MintegralInterstitialAdapter.this.logger.warn("Interstitial ad failed to load for Mintegral placement " + this.placementId + ": " + reason, null);
      AdEventListener2 adListener = MintegralInterstitialAdapter.this.adCallback;
      if (adListener != null) {
        // The reason text is turned into an SDK error by MintegralHelper.toSdkError.
        adListener.onAdError(MintegralHelper.toSdkError(reason), null);
      }
    }

    @Override
    public void onAdCloseWithNIReward(MBridgeIds id, RewardInfo info) {
      // Rewards are not forwarded for interstitials; this only logs.
      MintegralInterstitialAdapter.this.logger.error("Unexpected reward on interstitial ad (not supported): " + info, null);
    }

    @Override
    public void onAdShow(MBridgeIds id) {
      MintegralInterstitialAdapter.this.logger.info("Interstitial ad displayed for Mintegral placement: " + this.placementId, null);
      // Mintegral's single show event is reported as both shown and impression, in that order.
      AdEventListener2 adListener = MintegralInterstitialAdapter.this.adCallback;
      if (adListener != null) {
        adListener.onAdShown(null);
      }

      AdEventListener2 adListener2 = MintegralInterstitialAdapter.this.adCallback;
      if (adListener2 != null) {
        adListener2.onAdImpression(null);
      }

    }

    @Override
    public void onShowFail(MBridgeIds id, String reason) {
      MintegralInterstitialAdapter.this.logger.warn("Interstitial ad failed to show for Mintegral placement " + this.placementId + ": " + reason, null);
      AdEventListener2 adListener = MintegralInterstitialAdapter.this.adCallback;
      if (adListener != null) {
        // A null reason falls back to the text "[Mintegral] Ad display failed".
        adListener.onAdError(AdErrors.create(ErrorCode.Companion.getAdapterDisplayFailed(), "[Mintegral] " + (reason != null ? reason : "Ad display failed"), null), null);
      }

    }

    @Override
    public void onAdClose(MBridgeIds id, RewardInfo info) {
      MintegralInterstitialAdapter.this.logger.info("Interstitial ad closed for Mintegral placement: " + this.placementId, null);
      AdEventListener2 adListener = MintegralInterstitialAdapter.this.adCallback;
      if (adListener != null) {
        // Closing maps to dismissed; the RewardInfo argument is ignored.
        adListener.onAdDismissed(null);
      }

    }

    @Override
    public void onAdClicked(MBridgeIds id) {
      MintegralInterstitialAdapter.this.logger.info("Interstitial ad clicked for Mintegral placement: " + this.placementId, null);
      AdEventListener2 adListener = MintegralInterstitialAdapter.this.adCallback;
      if (adListener != null) {
        adListener.onAdClicked(null);
      }

    }

    /**
     * Endcard, video-complete and campaign-loaded events are only logged; only resource load
     * success counts as loaded.
     */
    @Override
    public void onEndcardShow(MBridgeIds id) {
      MintegralInterstitialAdapter.this.logger.info("Interstitial endcard displayed for Mintegral placement: " + this.placementId, null);
    }

    @Override
    public void onVideoComplete(MBridgeIds id) {
      MintegralInterstitialAdapter.this.logger.info("Interstitial video complete for Mintegral placement: " + this.placementId, null);
    }

    @Override
    public void onLoadCampaignSuccess(MBridgeIds id) {
      MintegralInterstitialAdapter.this.logger.info("Interstitial campaign loaded for Mintegral placement: " + this.placementId, null);
    }
  }
}
