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

/**
 * Each load reuses the cached handler for its unit ID. destroy only drops this adapter's
 * references and leaves the handler in the cache.
 */
public final class MintegralInterstitialAdapter implements AdLoaderInstance {

  public MBBidNewInterstitialHandler interstitialHandler;
  public final Context context;
  public final Bundle extras;
  public final String bidToken;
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
    // False before the first successful load call and after destroy.
    return handler != null ? handler.isBidReady() : false;
  }

  @Override
  public void load(AdapterPayload adapter) {
    Logger adapterLogger = this.logger;

    // With no adCallback set, an uninitialized SDK only logs a warning and load returns without
    // reporting anything.
    if (!MintegralSdkState.isSdkInitialized()) {
      Logger.Companion.warn(adapterLogger, "Mintegral SDK not initialized", null, 2, null);
      AdEventListener2 adListener = this.adCallback;
      if (adListener != null) {
        AdErrorListener.AdErrorDefaults.onAdError(adListener, AdErrors.create(ErrorCode.Companion.sdkNotInitialized(), "Mintegral SDK not initialized", null, 2, null), null, 2, null);
        return;
      }
      
    } else {
      // Checks run in order: placement ID, then unit ID, then bid token. The first failure is
      // reported as invalidRequest, and no handler is created.
      String placementId = MintegralHelper.getPlacementId(this.extras);
      String unitId = MintegralHelper.getAdUnitId(this.extras);
      if (placementId != null && placementId.length() != 0) {
        if (unitId != null && unitId.length() != 0) {
          String adm = this.bidToken;
          // bidToken is expected to be non-null; only emptiness is checked.
          if (adm.length() != 0) {

            Logger.Companion.info(adapterLogger, "Loading interstitial ad for Mintegral placement: " + placementId + ", adUnit: " + unitId, null, 2, null);

            MintegralHandlerCache cache = MintegralHandlerCache.instance;

            MBBidNewInterstitialHandler handler = cache.getOrCreateInterstitialHandler(this.context, placementId, unitId);
            this.interstitialHandler = handler;
            // The handler is shared per unit ID, so this replaces any listener a previous adapter
            // set. Events then reach only the most recent adapter that loaded this unit.
            handler.setInterstitialVideoListener((NewInterstitialListener) (new MintegralInterstitialAdapter.InterstitialListener(placementId)));

            Logger.Companion.info(adapterLogger, "Starting to load interstitial ad from bid for Mintegral placement: " + placementId, null, 2, null);
      
            handler.loadFromBid(adm);
           
          } else {
            Logger.Companion.warn(adapterLogger, "Mintegral bid token (adm) is empty", null, 2, null);
            AdEventListener2 adListener = this.adCallback;
            if (adListener != null) {
              AdErrorListener.AdErrorDefaults.onAdError(adListener, AdErrors.create(ErrorCode.Companion.invalidRequest(), "Mintegral bid token (adm) is empty", null, 2, null), null, 2, null);
            }
          }

        } else {
          Logger.Companion.warn(adapterLogger, "Mintegral ad unit ID is null or empty", null, 2, null);
          AdEventListener2 adListener = this.adCallback;
          if (adListener != null) {
            AdErrorListener.AdErrorDefaults.onAdError(adListener, AdErrors.create(ErrorCode.Companion.invalidRequest(), "Mintegral ad unit ID is null or empty", null, 2, null), null, 2, null);
          }
        }

      } else {
        Logger.Companion.warn(adapterLogger, "Mintegral placement ID is null or empty", null, 2, null);
        AdEventListener2 adListener = this.adCallback;
        if (adListener != null) {
          AdErrorListener.AdErrorDefaults.onAdError(adListener, AdErrors.create(ErrorCode.Companion.invalidRequest(), "Mintegral placement ID is null or empty", null, 2, null), null, 2, null);
        }
      }

    }
  }

  @Override
  public void destroy() {
    String placementId = MintegralHelper.getPlacementId(this.extras);
    Logger.Companion.info(this.logger, "Destroying interstitial ad for Mintegral placement: " + placementId, null, 2, null);
    // The cached handler is not destroyed. Later events from it find adCallback null and are
    // dropped after logging.
    this.interstitialHandler = null;
    this.adCallback = null;
  }

  @Override
  public void show(ActivityProvider activityProvider) {
    String placementId = MintegralHelper.getPlacementId(this.extras);
    Logger.Companion.info(this.logger, "Attempting to show interstitial ad for Mintegral placement: " + placementId, null, 2, null);

    BidAdHandler handler = this.interstitialHandler;
    // After destroy, both handler and adCallback are null, so a show call only logs the error.
    if (handler == null) {
      Logger.Companion.error(this.logger, "Interstitial ad handler is null", null, 2, null);

      AdEventListener2 adListener = this.adCallback;
      if (adListener != null) {
        AdErrorListener.AdErrorDefaults.onAdError(adListener, AdErrors.create(ErrorCode.Companion.notReady(), "Interstitial ad handler is null", null, 2, null), null, 2, null);
      }
    
    } else {
      // Checked again here because the bid can stop being ready after load succeeded.
      if (handler.isBidReady()) {
        Logger.Companion.info(this.logger, "Showing interstitial ad for Mintegral placement: " + placementId, null, 2, null);
        handler.showFromBid(activityProvider.getActivity());

      } else {
        Logger.Companion.error(this.logger, "Interstitial ad is not ready to show (isBidReady=false)", null, 2, null);
  
        AdEventListener2 adListener = this.adCallback;
        if (adListener != null) {
          AdErrorListener.AdErrorDefaults.onAdError(adListener, AdErrors.create(ErrorCode.Companion.notReady(), "Interstitial ad is not ready to show (isBidReady=false)", null, 2, null), null, 2, null);
        }
      }
    }
  }

  public final class InterstitialListener implements NewInterstitialListener {
    public final String placementId;

    public InterstitialListener(String placementId) {
      super();
      this.placementId = placementId;
    }

    @Override
    public void onResourceLoadSuccess(MBridgeIds id) {
      // The handler may already be null after destroy; creativeId is then logged as null.
      BidAdHandler handler = MintegralInterstitialAdapter.this.interstitialHandler;
      String creativeId = handler != null ? handler.getCreativeIdWithUnitId() : null;
      Logger.Companion.info(MintegralInterstitialAdapter.this.logger, "Interstitial ad resources loaded for Mintegral placement: " + this.placementId + ", creativeId: " + creativeId, null, 2, null);
      AdEventListener2 adListener = MintegralInterstitialAdapter.this.adCallback;
      if (adListener != null) {
        AdEventListener2.Companion.onLoaded(adListener, null, 1, null);
      }
    }

    @Override
    public void onResourceLoadFail(MBridgeIds id, String reason) {
      Logger.Companion.warn(MintegralInterstitialAdapter.this.logger, "Interstitial ad failed to load for Mintegral placement " + this.placementId + ": " + reason, null, 2, null);
      AdEventListener2 adListener = MintegralInterstitialAdapter.this.adCallback;
      if (adListener != null) {
        AdErrorListener.AdErrorDefaults.onAdError(adListener, MintegralHelper.toSdkError(reason), null, 2, null);
      }
    }

    @Override
    public void onAdCloseWithNIReward(MBridgeIds id, RewardInfo info) {
      Logger.Companion.error(MintegralInterstitialAdapter.this.logger, "Unexpected reward on interstitial ad (not supported): " + info, null, 2, null);
    }

    @Override
    public void onAdShow(MBridgeIds id) {
      Logger.Companion.info(MintegralInterstitialAdapter.this.logger, "Interstitial ad displayed for Mintegral placement: " + this.placementId, null, 2, null);
      // onShown is always sent before onImpression. adCallback is read again for each event.
      AdEventListener2 adListener = MintegralInterstitialAdapter.this.adCallback;
      if (adListener != null) {
        AdEventListener2.Companion.onShown(adListener, null, 1, null);
      }

      AdEventListener2 adListener2 = MintegralInterstitialAdapter.this.adCallback;
      if (adListener2 != null) {
        AdEventListener2.Companion.onImpression(adListener2, null, 1, null);
      }

    }

    @Override
    public void onShowFail(MBridgeIds id, String reason) {
      Logger.Companion.warn(MintegralInterstitialAdapter.this.logger, "Interstitial ad failed to show for Mintegral placement " + this.placementId + ": " + reason, null, 2, null);
      AdEventListener2 adListener = MintegralInterstitialAdapter.this.adCallback;
      if (adListener != null) {
        // A null reason becomes "[Mintegral] Ad display failed".
        AdErrorListener.AdErrorDefaults.onAdError(adListener, AdErrors.create(ErrorCode.Companion.showFailed(), "[Mintegral] " + (reason != null ? reason : "Ad display failed"), null, 2, null), null, 2, null);
      }

    }

    @Override
    public void onAdClose(MBridgeIds id, RewardInfo info) {
      Logger.Companion.info(MintegralInterstitialAdapter.this.logger, "Interstitial ad closed for Mintegral placement: " + this.placementId, null, 2, null);
      AdEventListener2 adListener = MintegralInterstitialAdapter.this.adCallback;
      if (adListener != null) {
        AdEventListener2.Companion.onClosed(adListener, null, 1, null);
      }

    }

    @Override
    public void onAdClicked(MBridgeIds id) {
      Logger.Companion.info(MintegralInterstitialAdapter.this.logger, "Interstitial ad clicked for Mintegral placement: " + this.placementId, null, 2, null);
      AdEventListener2 adListener = MintegralInterstitialAdapter.this.adCallback;
      if (adListener != null) {
        AdEventListener2.Companion.onClicked(adListener, null, 1, null);
      }

    }

    @Override
    public void onEndcardShow(MBridgeIds id) {
      Logger.Companion.info(MintegralInterstitialAdapter.this.logger, "Interstitial endcard displayed for Mintegral placement: " + this.placementId, null, 2, null);
    }

    @Override
    public void onVideoComplete(MBridgeIds id) {
      Logger.Companion.info(MintegralInterstitialAdapter.this.logger, "Interstitial video complete for Mintegral placement: " + this.placementId, null, 2, null);
    }

    @Override
    public void onLoadCampaignSuccess(MBridgeIds id) {
      Logger.Companion.info(MintegralInterstitialAdapter.this.logger, "Interstitial campaign loaded for Mintegral placement: " + this.placementId, null, 2, null);
    }
  }
}
