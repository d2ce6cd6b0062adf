package io.cloudx.adapter.mintegral

import android.os.Bundle
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode

/**
 * Helper functions for Mintegral adapter.
 */
object MintegralHelper {

    // Bundle keys for adapter communication
    const val KEY_APP_ID = "appID"
    const val KEY_APP_KEY = "appKey"
    const val KEY_PLACEMENT_ID = "placement_id"
    const val KEY_AD_UNIT_ID = "ad_unit_id"

    /**
     * Extracts Mintegral placement ID from the ad bundle.
     */
    @JvmStatic
    fun getPlacementId(adBundle: Bundle): String? {
        // Bundle.getString returns null when the key is missing or holds a non-string value;
        // callers treat null and empty alike.
        return adBundle.getString(KEY_PLACEMENT_ID)
    }

    /**
     * Extracts Mintegral ad unit ID from the ad bundle.
     */
    @JvmStatic
    fun getAdUnitId(adBundle: Bundle): String? {
        return adBundle.getString(KEY_AD_UNIT_ID)
    }

    /**
     * Extracts Mintegral app ID from the init bundle.
     */
    fun getAppId(initExtras: Bundle): String? {
        return initExtras.getString(KEY_APP_ID)
    }

    /**
     * Extracts Mintegral app key from the init bundle.
     */
    fun getAppKey(initExtras: Bundle): String? {
        return initExtras.getString(KEY_APP_KEY)
    }

    /**
     * Maps Mintegral error message to CloudX AdError.
     */
    @JvmStatic
    fun toSdkError(errorMessage: String?): AdError {
        // For example, null yields unknownError with the message "[Mintegral] Unknown Mintegral
        // error".
        val mintegralErrorMessage = errorMessage ?: "Unknown Mintegral error"
        val errorCode = when {
            // Initialization errors
            mintegralErrorMessage == "init error" ||
            mintegralErrorMessage.contains("EXCEPTION_IV_RECALLNET_INVALIDATE") -> {
                ErrorCode.notInitialized()
            }

            // No fill errors
            mintegralErrorMessage.contains("no ads available can show") ||
            mintegralErrorMessage.contains("no ads available") ||
            mintegralErrorMessage.contains("no server ads available") ||
            mintegralErrorMessage.contains("no ads source") ||
            mintegralErrorMessage.contains("load no ad") ||
            mintegralErrorMessage.contains("EXCEPTION_RETURN_EMPTY") -> {
                // For example, "load no ad from server" maps to noFill.
                ErrorCode.noFill()
            }

            // Network errors
            mintegralErrorMessage.equals("network exception", ignoreCase = true) ||
            mintegralErrorMessage.contains("Network error,I/O exception") -> {
                ErrorCode.networkError()
            }

            // Invalid request
            mintegralErrorMessage.equals("request parameter is null", ignoreCase = true) -> {
                ErrorCode.Companion.adapterBadRequest
            }

            // Timeout errors
            mintegralErrorMessage.equals("load timeout", ignoreCase = true) ||
            mintegralErrorMessage.contains("EXCEPTION_TIMEOUT") -> {
                ErrorCode.timeout()
            }

            // Invalid ad unit
            mintegralErrorMessage.contains("EXCEPTION_SIGN_ERROR") ||
            mintegralErrorMessage.contains("EXCEPTION_UNIT_NOT_FOUND") ||
            mintegralErrorMessage.contains("EXCEPTION_UNIT_ID_EMPTY") ||
            mintegralErrorMessage.contains("EXCEPTION_UNIT_NOT_FOUND_IN_APP") ||
            mintegralErrorMessage.contains("EXCEPTION_UNIT_ADTYPE_ERROR") ||
            mintegralErrorMessage.contains("EXCEPTION_APP_ID_EMPTY") ||
            mintegralErrorMessage.contains("EXCEPTION_APP_NOT_FOUND") ||
            mintegralErrorMessage.contains("UnitId is null") -> {
                ErrorCode.invalidAdUnit()
            }

            // Default to unknown error
            else -> ErrorCode.unknownError()
        }

        // The raw SDK text is kept, prefixed with "[Mintegral]", so the source network stays
        // visible in logs.
        return AdErrors.createWithDescription(errorCode, "[Mintegral] $mintegralErrorMessage", null)
    }
}
