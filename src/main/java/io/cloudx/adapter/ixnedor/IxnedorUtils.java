/*
 * Static helpers that turn Ixnedor ad state into CloudX AdError values and read IDs from extras
 * bundles. toSdkError summarizes an ad with describeAd and classifies the summary with
 * mapErrorMessage. getBannerError classifies a banner view's error message the same way. The ID
 * getters look up fixed keys in the bundle.
 */
package io.cloudx.adapter.ixnedor;

import android.os.Bundle;
import android.view.View;

import com.ixnedor.sdk.ads.banner.BannerBase;
import com.ixnedor.sdk.adsbase.Ad;
import com.ixnedor.sdk.adsbase.adlisteners.NotDisplayedReason;

import io.cloudx.sdk.AdError;
import io.cloudx.sdk.AdErrors;
import io.cloudx.sdk.ErrorCode;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class IxnedorUtils {
    public static final AdError toSdkError(Ad ad) {
        // A null ad gives a null description, which maps to the unknown-error result.
        return mapErrorMessage(describeAd(ad));
    }

    public static final AdError getBannerError(View view) {
        // A view that is not a BannerBase, including null, yields a null message and therefore an
        // unknown error.
        BannerBase bannerBase = view instanceof BannerBase ? (BannerBase) view : null;
        return mapErrorMessage(bannerBase != null ? bannerBase.getErrorMessage() : null);
    }

    /**
     * Builds a comma-separated summary: the error message when it is not blank, then state, type,
     * ready and tiedToAdm, then notDisplayedReason when present. A blank message is omitted.
     */
    public static final String describeAd(Ad ad) {
        if (ad == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        String errorMessage = ad.getErrorMessage();
        String str = null;
        if (errorMessage != null) {
            if (!StringsKt.isBlank(errorMessage)) {
                str = errorMessage;
            }
            if (str != null) {
                arrayList.add(str);
            }
        }
        arrayList.add("state=" + ad.getState());
        arrayList.add("type=" + ad.getType());
        arrayList.add("ready=" + ad.isReady());
        arrayList.add("tiedToAdm=" + ad.isTiedToAdm());
        NotDisplayedReason notDisplayedReason = ad.getNotDisplayedReason();
        if (notDisplayedReason != null) {
            arrayList.add("notDisplayedReason=" + notDisplayedReason);
        }
        // The ", " separator is used with no prefix or postfix. A limit of -1 means the list is
        // never truncated.
        return CollectionsKt.joinToString(arrayList, ", ", "", "", -1, "...", null);
    }

    // Maps a Ixnedor error message to an error code by matching known phrases
    public static final AdError mapErrorMessage(String str) {
        if (str == null) {
            // Null input gets a fixed message, because there is no text to match.
            return AdErrors.create(ErrorCode.unknownError(), "[Ixnedor] Unknown error", null);
        }
        boolean z = true;
        // Matching is case-insensitive on a ROOT-locale lowercase copy, and the first matching
        // group wins: no-fill phrases, then server phrases, then not ready, then expired, then
        // network. For example, "HTTP 204" gives noFill, and "failed, status 503" matches ",
        // status 5" and gives serverError. Every result keeps the original text with a "[Ixnedor]
        // " prefix.
        String lowerCase = str.toLowerCase(Locale.ROOT);
        if (!StringsKt.contains(lowerCase, "204", false) && !StringsKt.contains(lowerCase, "empty response", false) && !StringsKt.contains(lowerCase, "no fill", false) && !StringsKt.contains(lowerCase, "no content", false)) {
            if (!StringsKt.contains(lowerCase, ", status 5", false) && !StringsKt.contains(lowerCase, "server error", false)) {
                if (StringsKt.contains(lowerCase, "not ready", false)) {
                    return AdErrors.create(ErrorCode.Companion.getAdapterAdNotReady(), "[Ixnedor] " + str, null);
                }
                if (StringsKt.contains(lowerCase, "expired", false)) {
                    return AdErrors.create(ErrorCode.Companion.getAdapterAdExpired(), "[Ixnedor] " + str, null);
                }
                if (!StringsKt.contains(lowerCase, "no internet", false) && !StringsKt.contains(lowerCase, "network", false)) {
                    z = false;
                }
                // Text that matches none of the groups falls through to unknownError here.
                return AdErrors.create(z ? ErrorCode.networkError() : ErrorCode.unknownError(), "[Ixnedor] " + str, null);
            }
            return AdErrors.create(ErrorCode.serverError(), "[Ixnedor] " + str, null);
        }
        return AdErrors.create(ErrorCode.noFill(), "[Ixnedor] " + str, null);
    }

    public static final String getPlacementId(Bundle bundle) {
        // "zone_id" takes precedence over "placement_id". If both are absent the result is null.
        String string = bundle.getString("zone_id");
        return string == null ? bundle.getString("placement_id") : string;
    }

    public static final String getAppId(Bundle bundle) {
        // Returns null when the "appID" key is absent.
        return bundle.getString("appID");
    }
}
