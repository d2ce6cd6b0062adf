/*
 * Connects one Ixnedor interstitial to the CloudX AdLoaderInstance contract. load checks the
 * placement ID and SDK initialization, then creates a fresh ad and loads it, with the adm markup
 * when adm is non-empty and from preferences alone otherwise. show needs a completed load: it lays
 * a black overlay over the activity content and calls showAd. Load and display callbacks report to
 * the AdEventListener2 captured when they were created. The interstitialAd, loaded, overlay and
 * listener fields are shared between these paths and the callbacks, and destroy resets all four.
 */
package io.cloudx.adapter.ixnedor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.ixnedor.sdk.adsbase.Ad;
import com.ixnedor.sdk.adsbase.IxnedorInterstitialAd;
import com.ixnedor.sdk.adsbase.adlisteners.AdDisplayListener;
import com.ixnedor.sdk.adsbase.adlisteners.AdEventListener;
import com.ixnedor.sdk.adsbase.adlisteners.NotDisplayedReason;
import com.ixnedor.sdk.adsbase.model.AdPreferences;

import io.cloudx.sdk.AdErrors;
import io.cloudx.sdk.ErrorCode;
import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.AdErrorListener;
import io.cloudx.sdk.adapter.AdEventListener2;
import io.cloudx.sdk.adapter.AdLoaderInstance;
import io.cloudx.sdk.adapter.ActivityProvider;
import io.cloudx.sdk.adapter.AdapterPayload;

/**
 * Loads and shows one Ixnedor interstitial for the placement in extras. isReady is true only
 * between a successful onReceiveAd and the next load, failure or destroy.
 */
public final class IxnedorInterstitialAdapter implements AdLoaderInstance {
    public final Context context;
    public final String adm;
    public final Bundle extras;
    public IxnedorInterstitialAd interstitialAd;
    /**
     * Set to null by destroy, so later error reports from load or show are dropped. Listeners
     * created earlier keep their own captured reference.
     */
    public AdEventListener2 listener;
    public final Logger logger;
    /**
     * Cleared at the start of each load, on load failure and on destroy. The only place it becomes
     * true is onReceiveAd for the current ad.
     */
    public boolean loaded;
    /**
     * The black cover view added by show. It is null when none is attached, and removeOverlay
     * clears it.
     */
    public View overlay;

    public IxnedorInterstitialAdapter(Context context, String adm, Bundle extras, AdEventListener2 adEventListener2, Logger logger) {
        this.context = context;
        this.adm = adm;
        this.extras = extras;
        this.listener = adEventListener2;
        this.logger = logger;
    }

    @Override
    public boolean isReady() {
        // Both conditions are needed: loaded can remain from an earlier load only while the ad
        // field is still set, and destroy clears both.
        return this.loaded && this.interstitialAd != null;
    }

    @Override
    public void load(AdapterPayload adapterPayload) {
        // The ID is read from "zone_id" first, with "placement_id" as the fallback, and is null
        // when neither key is present.
        final String placementId = IxnedorUtils.getPlacementId(this.extras);
        boolean z = true;
        if (placementId != null && placementId.length() != 0) {
            z = false;
        }
        // For example, extras with neither key give null and z stays true. The load then ends with
        // an invalid-server-extras error, and no ad is created, so the ad and loaded fields keep
        // their earlier values.
        if (z) {
            this.logger.error("Ixnedor placement ID is null or empty", null);
            AdEventListener2 adEventListener2 = this.listener;
            if (adEventListener2 != null) {
                adEventListener2.onAdError(AdErrors.create(ErrorCode.Companion.getAdapterInvalidServerExtras(), "Ixnedor placement ID is null or empty", null), null);
                return;
            }
            return;
        }
        if (!Initializer.INSTANCE.isInitialized()) {
            this.logger.error("Ixnedor SDK not initialized", null);
            AdEventListener2 adEventListener22 = this.listener;
            if (adEventListener22 != null) {
                adEventListener22.onAdError(AdErrors.create(ErrorCode.notInitialized(), "Ixnedor SDK not initialized", null), null);
                return;
            }
            return;
        }
        this.logger.debug("Loading interstitial ad for Ixnedor placement: " + placementId, null);
        // Reset before the ad is replaced, so isReady reports false for as long as the new load is
        // pending.
        this.loaded = false;
        IxnedorInterstitialAd ixnedorInterstitialAd = new IxnedorInterstitialAd(this.context);
        // The field must be assigned before createEventListener runs, because the listener records
        // this field as its requested ad when it is constructed.
        this.interstitialAd = ixnedorInterstitialAd;
        AdPreferences adPreferences = new AdPreferences();
        adPreferences.setPlacementId(placementId);
        adPreferences.setType(Ad.AdType.INTERSTITIAL);
        // The callbacks capture this listener now. Once a newer load or destroy replaces the ad,
        // the callbacks of this load are ignored.
        AdEventListener createEventListener = createEventListener(placementId, this.listener);
        // A non-empty adm means a bidding response that the SDK loads in automatic mode
        if (this.adm.length() > 0) {
            this.logger.debug("Loading bidding interstitial with SDK automatic mode for Ixnedor placement: " + placementId, null);
            // AUTOMATIC mode is given the preferences, the callbacks and the adm string together.
            ixnedorInterstitialAd.loadAd(IxnedorInterstitialAd.AdMode.AUTOMATIC, adPreferences, createEventListener, this.adm);
            return;
        }
        // With an empty adm, the load uses only the placement and type set in the preferences.
        ixnedorInterstitialAd.loadAd(adPreferences, createEventListener);
    }

    @Override
    public void destroy() {
        String placementId = IxnedorUtils.getPlacementId(this.extras);
        this.logger.debug("Destroying interstitial ad for Ixnedor placement: " + placementId, null);
        // The overlay is removed before the state is cleared. Nulling interstitialAd makes the
        // identity check in any pending load callbacks fail.
        removeOverlay();
        this.loaded = false;
        this.interstitialAd = null;
        this.listener = null;
    }

    @Override
    public void show(ActivityProvider activityProvider) {
        Activity activity = activityProvider.getActivity();
        String placementId = IxnedorUtils.getPlacementId(this.extras);
        // The empty-string substitute is used only in log messages. The readiness check below is
        // what decides whether the ad is shown.
        if (placementId == null) {
            placementId = "";
        }
        this.logger.debug("Attempting to show interstitial ad for Ixnedor placement: " + placementId, null);
        // This is the same condition as isReady, so showing before a load completes, or after
        // destroy, reports an ad-not-ready error.
        if (!this.loaded || this.interstitialAd == null) {
            this.logger.error("Interstitial ad not ready for Ixnedor placement: " + placementId, null);
            AdEventListener2 adEventListener2 = this.listener;
            if (adEventListener2 != null) {
                adEventListener2.onAdError(AdErrors.create(ErrorCode.Companion.getAdapterAdNotReady(), "Interstitial ad is not loaded or ready to play", null), null);
                return;
            }
            return;
        }
        // The overlay is attached before showAd so it is already in place when the ad opens. If
        // showAd returns false, it is removed again below.
        addOverlay(activity);
        IxnedorInterstitialAd ixnedorInterstitialAd = this.interstitialAd;
        // The ad is pointed at the showing activity, replacing the context it was created with.
        ixnedorInterstitialAd.setContext(activity);
        // The display listener captures the current listener. A true result hands all further
        // reporting to that listener's callbacks.
        if (ixnedorInterstitialAd.showAd(createDisplayListener(placementId, this.listener))) {
            return;
        }
        // The overlay is removed first so the activity does not stay covered when the show is
        // refused.
        removeOverlay();
        logAdState("Interstitial show returned false", placementId, ixnedorInterstitialAd);
        this.logger.error("Interstitial ad failed to show for Ixnedor placement: " + placementId, null);
        AdEventListener2 adEventListener22 = this.listener;
        if (adEventListener22 != null) {
            adEventListener22.onAdError(AdErrors.create(ErrorCode.Companion.getAdapterDisplayFailed(), "[Ixnedor] showAd returned false", null), null);
        }
    }

    // Covers the activity content with a black view while the interstitial is shown
    public final void addOverlay(Activity activity) {
        // The activity's content root is cast to FrameLayout. If it is missing, nothing is added
        // and the overlay field is not assigned.
        ViewGroup viewGroup = (FrameLayout) activity.findViewById(android.R.id.content);
        if (viewGroup == null) {
            return;
        }
        View view = new View(activity);
        // The view covers the whole content root.
        view.setBackgroundColor(Color.BLACK);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The view is added after the existing children, so it is drawn above them.
        viewGroup.addView(view);
        // Kept so that removeOverlay can detach it on hide, on not-displayed, on a failed show or
        // on destroy.
        this.overlay = view;
    }

    /**
     * The view is detached only when its parent is a ViewGroup. The field is cleared in every
     * case, so a second call does nothing.
     */
    public final void removeOverlay() {
        ViewParent parent;
        View view = this.overlay;
        if (view != null && (parent = view.getParent()) != null) {
            ViewGroup viewGroup = !(parent instanceof ViewGroup) ? null : (ViewGroup) parent;
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
        this.overlay = null;
    }

    /**
     * Builds load callbacks that update the loaded flag and report to the listener passed in, not
     * to the adapter's current listener field.
     */
    public final AdEventListener createEventListener(final String str, final AdEventListener2 adEventListener2) {
        return new AdEventListener() {
            // The ad this load was started for; a newer load or destroy replaces the field.
            private final IxnedorInterstitialAd requestedAd = IxnedorInterstitialAdapter.this.interstitialAd;

            @Override
            public void onReceiveAd(Ad ad) {
                if (requestedAd != IxnedorInterstitialAdapter.this.interstitialAd) {
                    return;
                }
                Logger logger;
                logger = IxnedorInterstitialAdapter.this.logger;
                logger.debug("Interstitial ad loaded for Ixnedor placement: " + str, null);
                // This is the only place where loaded becomes true, which is what makes show and
                // isReady accept the ad.
                IxnedorInterstitialAdapter.this.loaded = true;
                AdEventListener2 adEventListener22 = adEventListener2;
                if (adEventListener22 != null) {
                    adEventListener22.onAdLoaded(null);
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if (requestedAd != IxnedorInterstitialAdapter.this.interstitialAd) {
                    return;
                }
                Logger logger;
                // The SDK's ad state is logged before the error is mapped, to aid diagnosis.
                IxnedorInterstitialAdapter.this.logAdState("Interstitial load failed", str, ad);
                logger = IxnedorInterstitialAdapter.this.logger;
                logger.error("Interstitial ad failed to load for Ixnedor placement: " + str, null);
                IxnedorInterstitialAdapter.this.loaded = false;
                AdEventListener2 adEventListener22 = adEventListener2;
                if (adEventListener22 != null) {
                    // The error code is chosen from the SDK ad's description by
                    // IxnedorUtils.toSdkError.
                    adEventListener22.onAdError(IxnedorUtils.toSdkError(ad), null);
                }
            }
        };
    }

    /**
     * Maps display callbacks: displayed reports shown then impression, hidden removes the overlay
     * then reports dismissed, clicked reports clicked, and not-displayed removes the overlay and
     * reports an error. Unlike the load callbacks, these callbacks make no ad identity check.
     */
    public final AdDisplayListener createDisplayListener(final String str, final AdEventListener2 adEventListener2) {
        return new AdDisplayListener() {
            @Override
            public void adDisplayed(Ad ad) {
                Logger logger;
                logger = IxnedorInterstitialAdapter.this.logger;
                logger.debug("Interstitial ad displayed for Ixnedor placement: " + str, null);
                AdEventListener2 adEventListener22 = adEventListener2;
                if (adEventListener22 != null) {
                    // Shown and impression are both reported from the single adDisplayed callback,
                    // always in this order.
                    adEventListener22.onAdShown(null);
                }
                AdEventListener2 adEventListener23 = adEventListener2;
                if (adEventListener23 != null) {
                    adEventListener23.onAdImpression(null);
                }
            }

            @Override
            public void adHidden(Ad ad) {
                Logger logger;
                logger = IxnedorInterstitialAdapter.this.logger;
                logger.debug("Interstitial ad hidden for Ixnedor placement: " + str, null);
                // The overlay is taken down before dismissal is reported, so the activity is
                // visible again when the listener reacts.
                IxnedorInterstitialAdapter.this.removeOverlay();
                AdEventListener2 adEventListener22 = adEventListener2;
                if (adEventListener22 != null) {
                    adEventListener22.onAdDismissed(null);
                }
            }

            @Override
            public void adClicked(Ad ad) {
                Logger logger;
                logger = IxnedorInterstitialAdapter.this.logger;
                logger.debug("Interstitial ad clicked for Ixnedor placement: " + str, null);
                AdEventListener2 adEventListener22 = adEventListener2;
                if (adEventListener22 != null) {
                    adEventListener22.onAdClicked(null);
                }
            }

            @Override
            public void adNotDisplayed(Ad ad) {
                Logger logger;
                // The reason is read only for the error log line. The error itself comes from
                // toSdkError.
                NotDisplayedReason notDisplayedReason = ad.getNotDisplayedReason();
                IxnedorInterstitialAdapter.this.removeOverlay();
                IxnedorInterstitialAdapter.this.logAdState("Interstitial not displayed", str, ad);
                logger = IxnedorInterstitialAdapter.this.logger;
                logger.error("Interstitial ad not displayed for Ixnedor placement: " + str + ", reason: " + notDisplayedReason, null);
                AdEventListener2 adEventListener22 = adEventListener2;
                if (adEventListener22 != null) {
                    adEventListener22.onAdError(IxnedorUtils.toSdkError(ad), null);
                }
            }
        };
    }

    /**
     * Writes one debug line. When ad is null, each field is printed as "null" by StringBuilder,
     * giving for example "Interstitial show returned false for Ixnedor placement: p1, state=null,
     * type=null, ready=null, ...".
     */
    public final void logAdState(String str, String str2, Ad ad) {
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(" for Ixnedor placement: ");
        sb.append(str2);
        sb.append(", state=");
        sb.append(ad != null ? ad.getState() : null);
        sb.append(", type=");
        sb.append(ad != null ? ad.getType() : null);
        sb.append(", ready=");
        sb.append(ad != null ? Boolean.valueOf(ad.isReady()) : null);
        sb.append(", tiedToAdm=");
        sb.append(ad != null ? Boolean.valueOf(ad.isTiedToAdm()) : null);
        sb.append(", notDisplayedReason=");
        sb.append(ad != null ? ad.getNotDisplayedReason() : null);
        sb.append(", error=");
        sb.append(ad != null ? ad.getErrorMessage() : null);
        logger.debug(sb.toString(), null);
    }
}
