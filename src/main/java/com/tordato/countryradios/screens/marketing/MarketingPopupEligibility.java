/*
 * Decides which configured marketing popup, if any, may appear in the current session, and keeps
 * per-feature and per-session flags in a private preferences file. findEligiblePopup walks the
 * list in order and returns the first popup that passes isEligible, or null. The eligibility check
 * only reads the flags, and markShownInSession and markFeatureClicked are the only writers. A
 * caller that shows a popup must therefore mark it, or it stays eligible for the same session.
 */
package com.tordato.countryradios.screens.marketing;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordato.countryradios.remoteconfig.marketing.MarketingPopupConfig;
import com.tordato.countryradios.remoteconfig.marketing.PromotedFunction;

import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;
import timber.log.Timber;

public final class MarketingPopupEligibility {
    public static final MarketingPopupEligibility instance = new MarketingPopupEligibility();

    /**
     * Checks run in a fixed order, and the first failure logs its reason and returns false. A
     * popup must be enabled, have a known promoted function and a listed session, and not yet be
     * shown this session. It also needs a non-blank title and button text and 1 to 6 items. When
     * requested, its promoted feature must not yet have been clicked.
     */
    public final boolean isEligible(Context context, MarketingPopupConfig popup, int session) {
        Timber.Forest logger = Timber.Forest;
        if (!popup.isEnabled()) {
            logger.d("MarketingPopupEligibility skip popupId=" + popup.getPopupId() + ": disabled");
            return false;
        }
        if (popup.getPromotedFunction() == PromotedFunction.UNKNOWN) {
            logger.d("MarketingPopupEligibility skip popupId=" + popup.getPopupId() + ": unsupported promotedFunction=" + popup.getPromotedFunction());
            return false;
        }
        if (!popup.getSessions().contains(session)) {
            logger.d("MarketingPopupEligibility skip popupId=" + popup.getPopupId() + ": session=" + session + " notIn=" + popup.getSessions());
            return false;
        }
        if (hasShownInSession(context, popup.getPopupId(), session)) {
            logger.d("MarketingPopupEligibility skip popupId=" + popup.getPopupId() + ": alreadyShownInSession=" + session);
            return false;
        }
        if (StringsKt.isBlank(popup.getTitle()) || StringsKt.isBlank(popup.getActionButtonText())) {
            logger.d("MarketingPopupEligibility skip popupId=" + popup.getPopupId() + ": missing title/actionButtonText");
            return false;
        }
        // Example: 0 items or 7 items fail; 1 through 6 pass.
        if (!(1 <= popup.getItems().size() && popup.getItems().size() < 7)) {
            logger.d("MarketingPopupEligibility skip popupId=" + popup.getPopupId() + ": itemCount=" + popup.getItems().size() + ", allowed=1..6");
            return false;
        }
        if (popup.isSkipIfFeatureClicked() && hasClickedFeature(context, popup.getPromotedFunction())) {
            logger.d("MarketingPopupEligibility skip popupId=" + popup.getPopupId() + ": featureAlreadyClicked=" + popup.getPromotedFunction());
            return false;
        }
        logger.d("MarketingPopupEligibility allow popupId=" + popup.getPopupId());
        return true;
    }

    public final MarketingPopupConfig findEligiblePopup(Context context, List popups, int session) {
        Object element;
        Iterator iterator = popups.iterator();
        // Stops at the first eligible popup, so list order sets priority; later popups are neither
        // checked nor logged once one passes.
        while (true) {
            if (!iterator.hasNext()) {
                element = null;
                break;
            }
            element = iterator.next();
            MarketingPopupConfig popup = (MarketingPopupConfig) element;

            if (MarketingPopupEligibility.instance.isEligible(context, popup, session)) {
                break;
            }
        }
        MarketingPopupConfig result = (MarketingPopupConfig) element;
        Timber.Forest logger = Timber.Forest;
        int n_popups = popups.size();
        String format;
        // Logged as none when nothing qualified.
        if (result == null || (format = result.getPopupId()) == null) {
            format = "none";
        }

        logger.i("MarketingPopupEligibility session=" + session + ", totalPopups=" + n_popups + ", eligiblePopupId=" + format);
        return result;
    }

    public final String getFeatureClickKey(PromotedFunction feature) {
        switch (feature) {
            case RADIOS:
                return "clicked_radios";
            case PODCASTS:
                return "clicked_podcasts";
            case LOCALS:
                return "clicked_locals";
            case WORLD:
                return "clicked_world";
            case UNKNOWN:
                return "clicked_unknown";
            // Any constant not listed above throws instead of sharing a key.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final SharedPreferences getUsagePrefs(Context context) {
        // Uses the application context and mode 0 (private), so all callers share one file
        // whichever context they pass.
        return context.getApplicationContext().getSharedPreferences("marketing_popup_feature_usage", 0);
    }

    public final String getSessionShownKey(String popupId, int session) {
        // Example: popup spring in session 3 gives shown_session_spring_3, so the same popup may
        // show again in another listed session.
        return "shown_session_" + popupId + "_" + session;
    }

    public final boolean hasClickedFeature(Context context, PromotedFunction feature) {
        return getUsagePrefs(context).getBoolean(getFeatureClickKey(feature), false);
    }

    public final boolean hasShownInSession(Context context, String popupId, int session) {
        return getUsagePrefs(context).getBoolean(getSessionShownKey(popupId, session), false);
    }

    public final void markFeatureClicked(Context context, PromotedFunction feature) {
        PromotedFunction unknown = PromotedFunction.UNKNOWN;
        // UNKNOWN is never recorded; isEligible already rejects such popups before the click
        // check.
        if (feature == unknown) {
            return;
        }
        // apply writes to disk asynchronously, but the in-memory preferences see the change at
        // once, so a following eligibility check already reflects it.
        getUsagePrefs(context).edit().putBoolean(getFeatureClickKey(feature), true).apply();
    }

    public final void markShownInSession(Context context, String popupId, int session) {
        getUsagePrefs(context).edit().putBoolean(getSessionShownKey(popupId, session), true).apply();
    }
}
