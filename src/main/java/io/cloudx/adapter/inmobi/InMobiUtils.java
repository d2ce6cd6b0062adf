/*
 * Static helpers shared by the InMobi adapters: they map SDK request statuses to adapter errors,
 * build the tracking extras attached to each ad, and read account, partner and placement values
 * from the server parameter bundle. Each getter returns null when its key is missing.
 */
package io.cloudx.adapter.inmobi;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.inmobi.ads.InMobiAdRequestStatus;

import io.cloudx.sdk.AdError;
import io.cloudx.sdk.AdErrors;
import io.cloudx.sdk.ErrorCode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public abstract class InMobiUtils {

    public static AdError toAdapterError(InMobiAdRequestStatus status) {

        // The error message keeps the raw status code and SDK message, so a status that falls into
        // the generic internal-error bucket can still be told apart in logs.
        return AdErrors.create(switch (status.getStatusCode()) {

            // These statuses all mean a load is already active or was repeated too soon, so they
            // share the invalid-load-state code.
            case AD_ACTIVE,
                EARLY_REFRESH_REQUEST,
                REPETITIVE_LOAD,
                LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
                REQUEST_PENDING -> ErrorCode.Companion.getAdapterInvalidLoadState(); // Already loading

            case NO_FILL -> ErrorCode.noFill();

            case AD_NO_LONGER_AVAILABLE -> ErrorCode.Companion.getAdapterAdExpired(); // Ad has expired

            case MONETIZATION_DISABLED,
                CONFIGURATION_ERROR -> ErrorCode.Companion.getAdapterInvalidConfiguration();

            case REQUEST_INVALID -> ErrorCode.Companion.getAdapterBadRequest(); // Bad payload

            case REQUEST_TIMED_OUT -> ErrorCode.timeout();

            case SERVER_ERROR -> ErrorCode.serverError();

            case NETWORK_UNREACHABLE -> ErrorCode.networkError();

            case NO_ERROR,
                INTERNAL_ERROR,
                GDPR_COMPLIANCE_ENFORCED,
                GET_SIGNALS_CALLED_WHILE_LOADING,
                CALLED_FROM_WRONG_THREAD,
                LOW_MEMORY,
                MISSING_REQUIRED_DEPENDENCIES,
                INVALID_RESPONSE_IN_LOAD -> ErrorCode.internalError(); // not handled

            // Statuses not listed above also map to internal error.
            default -> ErrorCode.internalError();
        }, "[InMobi] code=" + status.getStatusCode() + ", message=" + status.getMessage(), null);
    }

    public static String getAccountId(Bundle serverParams) {
        return serverParams.getString("accountId");
    }

    @NonNull
    public static Map<Object, Object> buildTrackingParams(String partnerVersion) {

        // LinkedHashMap keeps "tp" ahead of "tp-ver" when both are present.
        var map = new LinkedHashMap<Object, Object>();

        var partnerName = Initializer.INSTANCE.getPartnerName();

        // The partner name is added only when non-null and non-empty, while the version is always
        // put, even when it is null.
        if (partnerName != null && !partnerName.isEmpty()) map.put("tp", partnerName);
        map.put("tp-ver", partnerVersion);

        return map;
    }

    public static String getPartner(Bundle serverParams) {
        return serverParams.getString("tp");
    }

    public static Long getPlacementId(Bundle serverParams) {
        var placementId = serverParams.getString("placement_id");
        // toLongOrNull returns null for non-numeric text and for values outside the Long range, so
        // "12a" and "99999999999999999999" both give null.
        return placementId != null ? StringsKt.toLongOrNull(placementId) : null;
    }

    public static List<String> getPlacementIds(Bundle serverParams) {
        var placementIds = serverParams.getStringArray("placementIds");
        return placementIds != null ? ArraysKt.asList(placementIds) : null;
    }
}
