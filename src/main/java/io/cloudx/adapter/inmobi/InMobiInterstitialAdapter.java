/*
 * Adapts an InMobi SDK interstitial to the ad-loader interface. load checks that the SDK is
 * initialized and that the placement id is valid. It then builds an InMobiInterstitial with
 * tracking extras and a callback listener and loads it from the bid payload bytes. show displays
 * the ad only when the SDK reports it ready and otherwise reports an error. SDK callbacks are
 * logged, and those for load, impression, click, shown, dismiss and errors are forwarded to the
 * event listener. The interstitial field is set by load and read by isReady and show; destroy
 * clears it and the listener.
 */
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

public final class InMobiInterstitialAdapter implements AdLoaderInstance {

    public final Context context;
    public final Bundle serverParams;
    public final String payload;

    /**
     * Every forwarding site checks this for null, since destroy clears it and the constructor
     * accepts null.
     */
    @Nullable
    public AdEventListener2 listener; // TODO: destroy after event...?

    public final Logger logger;

    /**
     * Replaced by a new instance on each successful pass through load's checks; null before the
     * first load and after destroy.
     */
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

        // When the SDK isn't initialized nothing is created, so the interstitial field keeps its
        // previous value and only the listener hears of the failure.
        if (!InMobiSdk.isSDKInitialized()) {
            logger.error("InMobi SDK not initialized", null);
            if (listener != null)
                listener.onAdError(AdErrors.create(ErrorCode.notInitialized(), "InMobi SDK not initialized", null), null);
            return;
        }

        // getPlacementId yields null for a missing or non-numeric value, and the null test must
        // come first because the <= 0 comparison unboxes the Long; for example "1234" passes,
        // while "0", "-5" and "abc" are rejected.
        var placementId = InMobiUtils.getPlacementId(serverParams);
        if (placementId == null || placementId <= 0) {
            logger.error("InMobi placement ID is null or invalid", null);
            if (listener != null)
                listener.onAdError(AdErrors.create(ErrorCode.Companion.getAdapterInvalidServerExtras(), "InMobi placement ID is null or invalid", null), null);
            return;
        }

        logger.debug("Loading interstitial ad for InMobi placement: " + placementId, null);

        // The listener is captured as it is at load time, so these callbacks keep using it even
        // after destroy clears the field.
        interstitial = new InMobiInterstitial(context, placementId, createAdListener(placementId, listener));
        interstitial.setExtras(InMobiUtils.buildTrackingParams(partnerVersion));
        // The bid payload string is handed to the SDK as UTF-8 bytes.
        interstitial.load(payload.getBytes(Charsets.UTF_8));
    }

    @Override
    public void destroy() {
        // Only local references are dropped; the SDK object gets no call here, and the placement
        // id is reread just for the log line.
        var placementId = InMobiUtils.getPlacementId(serverParams);
        logger.debug("Destroying interstitial ad for InMobi placement: " + placementId, null);
        interstitial = null;
        listener = null;
    }

    @Override
    public void show(ActivityProvider activityProvider) {
        var placementId = InMobiUtils.getPlacementId(serverParams);
        logger.debug("Attempting to show interstitial ad for InMobi placement: " + placementId, null);

        // Same readiness test as isReady; a missing or unready interstitial becomes an
        // ad-not-ready error instead of an exception.
        if (interstitial != null && interstitial.isReady()) {
            logger.debug("Showing interstitial ad for InMobi placement: " + placementId, null);
            interstitial.show();
        } else {
            logger.warn("Interstitial ad not ready to show for InMobi placement: " + placementId, null);
            if (listener != null)
                listener.onAdError(AdErrors.create(ErrorCode.Companion.getAdapterAdNotReady(), "Interstitial ad is not loaded or ready to play", null), null);
        }
    }

    /**
     * placementId appears only in log messages; adEventListener may be null, so each forwarding
     * call is guarded.
     */
    public final InterstitialAdEventListener createAdListener(long placementId, AdEventListener2 adEventListener) {


        return new InterstitialAdEventListener() {

            @Override
            public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                logger.debug("Interstitial ad loaded successfully for InMobi placement: " + placementId, null);
                if (adEventListener != null)
                    adEventListener.onAdLoaded(null);
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                logger.error("Interstitial ad failed to load for InMobi placement " + placementId + " with error: " + inMobiAdRequestStatus.getMessage() + " (" + inMobiAdRequestStatus.getStatusCode() + ")", null);
                // The SDK status is translated to an adapter error code by
                // InMobiUtils.toAdapterError.
                if (adEventListener != null)
                    adEventListener.onAdError(InMobiUtils.toAdapterError(inMobiAdRequestStatus), null);
            }

            // Fetch callbacks are only logged; the caller learns of success or failure from the
            // load callbacks above.
            @Override
            public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                logger.debug("Interstitial ad fetch successful for InMobi placement: " + placementId, null);
            }

            @Override
            public void onAdFetchFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                logger.error("Interstitial ad fetch failed for InMobi placement " + placementId + ": " + inMobiAdRequestStatus.getMessage(), null);
            }

            @Override
            public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
                logger.debug("Interstitial ad impression logged for InMobi placement: " + placementId, null);
                if (adEventListener != null)
                    adEventListener.onAdImpression(null);
            }

            @Override
            public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, @Nullable Map<Object, Object> map) {
                logger.debug("Interstitial ad clicked for InMobi placement: " + placementId, null);
                if (adEventListener != null)
                    adEventListener.onAdClicked(null);
            }

            // Shown is reported from onAdDisplayed, not from this earlier step.
            @Override
            public void onAdWillDisplay(@NonNull InMobiInterstitial inMobiInterstitial) {
                logger.debug("Interstitial ad will display for InMobi placement: " + placementId, null);
            }

            @Override
            public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                logger.debug("Interstitial ad displayed for InMobi placement: " + placementId, null);
                if (adEventListener != null)
                    adEventListener.onAdShown(null);
            }

            // A display failure after show is reported as a display-failed error rather than
            // through the not-ready path in show.
            @Override
            public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
                logger.error("Interstitial ad failed to display for InMobi placement: " + placementId, null);
                if (adEventListener != null)
                    adEventListener.onAdError(AdErrors.create(ErrorCode.Companion.getAdapterDisplayFailed(), "Interstitial ad failed to display", null), null);
            }

            @Override
            public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
                logger.debug("Interstitial ad dismissed for InMobi placement: " + placementId, null);
                if (adEventListener != null)
                    adEventListener.onAdDismissed(null);
            }

            // This adapter gives interstitials no reward path, so a reward is logged as a warning
            // and not forwarded.
            @Override
            public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
                logger.warn("Unexpected reward on interstitial ad (not supported): " + map, null);
            }

            @Override
            public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
                logger.debug("Interstitial ad, user left application for InMobi placement: " + placementId, null);
            }
        };
    }
}
