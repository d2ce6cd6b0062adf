package io.cloudx.adapter.inmobi;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import io.cloudx.sdk.adapter.AdErrorListener;
import io.cloudx.sdk.adapter.AdEventListener2;
import io.cloudx.sdk.adapter.ActivityProvider;
import io.cloudx.sdk.adapter.AdLoaderInstance;
import io.cloudx.sdk.adapter.AdapterPayload;
import io.cloudx.sdk.AdErrors;
import io.cloudx.sdk.ErrorCode;
import io.cloudx.sdk.Logger;

import java.util.Map;

import kotlin.text.Charsets;

/**
 * Creates a new InMobiInterstitial on each load and forwards its callbacks to the listener that
 * was current at that load.
 */
public final class InMobiInterstitialAdapter implements AdLoaderInstance {

    public final Context context;
    public final Bundle serverParams;
    public final String payload;

    @Nullable
    public AdEventListener2 listener; // TODO: destroy after event...?

    public final Logger logger;

    @Nullable
    public InMobiInterstitial interstitial;

    public final String partnerVersion;

    public InMobiInterstitialAdapter(
        Context context,
        Bundle serverParams,
        String payload,
        @Nullable AdEventListener2 listener,
        Logger logger,
        String partnerVersion) {

        this.context = context;
        this.serverParams = serverParams;
        this.payload = payload;
        this.listener = listener;
        this.logger = logger;
        this.partnerVersion = partnerVersion;
    }

    @Override
    public boolean isReady() {
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public void load(AdapterPayload adapterPayload) {

        // With the SDK not initialized, this reports notInitialized and returns before the
        // placement is read or an ad object is created.
        if (!InMobiSdk.isSDKInitialized()) {
            Logger.DefaultImpls.error(logger, "InMobi SDK not initialized", null, 2, null);
            if (listener != null)
                AdErrorListener.DefaultImpls.onError(listener, AdErrors.createAdError(ErrorCode.Companion.notInitialized(), "InMobi SDK not initialized", null, 2, null), null, 2, null);
            return;
        }

        var placementId = InMobiUtils.getPlacementId(serverParams);
        // The ID is null when the key is missing or the value is not a whole number, such as
        // "abc"; zero and negative IDs such as "0" or "-5" are also rejected.
        if (placementId == null || placementId <= 0) {
            Logger.DefaultImpls.error(logger, "InMobi placement ID is null or invalid", null, 2, null);
            if (listener != null)
                AdErrorListener.DefaultImpls.onError(listener, AdErrors.createAdError(ErrorCode.Companion.invalidPlacement(), "InMobi placement ID is null or invalid", null, 2, null), null, 2, null);
            return;
        }

        Logger.DefaultImpls.debug(logger, "Loading interstitial ad for InMobi placement: " + placementId, null, 2, null);

        // The listener is captured here, so callbacks from this ad still reach it after destroy()
        // clears the field.
        interstitial = new InMobiInterstitial(context, placementId, createAdListener(placementId, listener));
        interstitial.setExtras(InMobiUtils.buildTrackingParams(partnerVersion));
        // The payload is sent as UTF-8 bytes and must not be null.
        interstitial.load(payload.getBytes(Charsets.UTF_8));
    }

    @Override
    public void destroy() {
        // The ID may be null here; it is only logged.
        var placementId = InMobiUtils.getPlacementId(serverParams);
        Logger.DefaultImpls.debug(logger, "Destroying interstitial ad for InMobi placement: " + placementId, null, 2, null);
        // Only drops the references; nothing is called on the InMobi object.
        interstitial = null;
        listener = null;
    }

    @Override
    public void show(ActivityProvider activityProvider) {
        var placementId = InMobiUtils.getPlacementId(serverParams);
        Logger.DefaultImpls.debug(logger, "Attempting to show interstitial ad for InMobi placement: " + placementId, null, 2, null);

        // Showing an ad that is missing or not ready reports adNotReady instead of being ignored.
        if (interstitial != null && interstitial.isReady()) {
            Logger.DefaultImpls.debug(logger, "Showing interstitial ad for InMobi placement: " + placementId, null, 2, null);
            interstitial.show();
        } else {
            Logger.DefaultImpls.warn(logger, "Interstitial ad not ready to show for InMobi placement: " + placementId, null, 2, null);
            if (listener != null)
                AdErrorListener.DefaultImpls.onError(listener, AdErrors.createAdError(ErrorCode.Companion.adNotReady(), "Interstitial ad is not loaded or ready to play", null, 2, null), null, 2, null);
        }
    }

    /**
     * adEventListener may be null, so every forward checks it. Fetch, will-display and user-left
     * events are only logged.
     */
    public final InterstitialAdEventListener createAdListener(long placementId, AdEventListener2 adEventListener) {


        return new InterstitialAdEventListener() {

            @Override
            public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                Logger.DefaultImpls.debug(logger, "Interstitial ad loaded successfully for InMobi placement: " + placementId, null, 2, null);
                if (adEventListener != null)
                    AdEventListener2.DefaultImpls.onLoad(adEventListener, null, 1, null);
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                Logger.DefaultImpls.error(logger, "Interstitial ad failed to load for InMobi placement " + placementId + " with error: " + inMobiAdRequestStatus.getMessage() + " (" + inMobiAdRequestStatus.getStatusCode() + ")", null, 2, null);
                // The InMobi status is mapped to an adapter error code by toAdapterError.
                if (adEventListener != null)
                    AdErrorListener.DefaultImpls.onError(adEventListener, InMobiUtils.toAdapterError(inMobiAdRequestStatus), null, 2, null);
            }

            // A successful fetch is not reported as a load; onLoad is sent only from
            // onAdLoadSucceeded.
            @Override
            public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                Logger.DefaultImpls.debug(logger, "Interstitial ad fetch successful for InMobi placement: " + placementId, null, 2, null);
            }

            @Override
            public void onAdFetchFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                Logger.DefaultImpls.error(logger, "Interstitial ad fetch failed for InMobi placement " + placementId + ": " + inMobiAdRequestStatus.getMessage(), null, 2, null);
            }

            @Override
            public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
                Logger.DefaultImpls.debug(logger, "Interstitial ad impression logged for InMobi placement: " + placementId, null, 2, null);
                if (adEventListener != null)
                    AdEventListener2.DefaultImpls.onImpression(adEventListener, null, 1, null);
            }

            @Override
            public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, @Nullable Map<Object, Object> map) {
                Logger.DefaultImpls.debug(logger, "Interstitial ad clicked for InMobi placement: " + placementId, null, 2, null);
                if (adEventListener != null)
                    AdEventListener2.DefaultImpls.onClick(adEventListener, null, 1, null);
            }

            @Override
            public void onAdWillDisplay(@NonNull InMobiInterstitial inMobiInterstitial) {
                Logger.DefaultImpls.debug(logger, "Interstitial ad will display for InMobi placement: " + placementId, null, 2, null);
            }

            @Override
            public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                Logger.DefaultImpls.debug(logger, "Interstitial ad displayed for InMobi placement: " + placementId, null, 2, null);
                // onShow is sent here, after display, not from onAdWillDisplay.
                if (adEventListener != null)
                    AdEventListener2.DefaultImpls.onShow(adEventListener, null, 1, null);
            }

            @Override
            public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
                Logger.DefaultImpls.error(logger, "Interstitial ad failed to display for InMobi placement: " + placementId, null, 2, null);
                if (adEventListener != null)
                    AdErrorListener.DefaultImpls.onError(adEventListener, AdErrors.createAdError(ErrorCode.Companion.showFailed(), "Interstitial ad failed to display", null, 2, null), null, 2, null);
            }

            @Override
            public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
                Logger.DefaultImpls.debug(logger, "Interstitial ad dismissed for InMobi placement: " + placementId, null, 2, null);
                if (adEventListener != null)
                    AdEventListener2.DefaultImpls.onHide(adEventListener, null, 1, null);
            }

            @Override
            public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
                // Rewards on an interstitial are logged and never forwarded.
                Logger.DefaultImpls.warn(logger, "Unexpected reward on interstitial ad (not supported): " + map, null, 2, null);
            }

            @Override
            public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
                Logger.DefaultImpls.debug(logger, "Interstitial ad, user left application for InMobi placement: " + placementId, null, 2, null);
            }
        };
    }
}
