// Stand-in for the InMobi SDK (com.inmobi 11.1.1), an ad service no registry serves.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_ERROR, AD_ACTIVE, EARLY_REFRESH_REQUEST, REPETITIVE_LOAD, LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
        REQUEST_PENDING, NO_FILL, AD_NO_LONGER_AVAILABLE, MONETIZATION_DISABLED, CONFIGURATION_ERROR,
        REQUEST_INVALID, REQUEST_TIMED_OUT, SERVER_ERROR, NETWORK_UNREACHABLE, INTERNAL_ERROR,
        GDPR_COMPLIANCE_ENFORCED, GET_SIGNALS_CALLED_WHILE_LOADING, CALLED_FROM_WRONG_THREAD, LOW_MEMORY,
        MISSING_REQUIRED_DEPENDENCIES, INVALID_RESPONSE_IN_LOAD
    }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    // The status of a load: an uninitialized SDK is a configuration error, an empty response no fill.
    static InMobiAdRequestStatus forLoad(byte[] response) {
        if (!com.inmobi.sdk.InMobiSdk.isSDKInitialized()) {
            return new InMobiAdRequestStatus(StatusCode.CONFIGURATION_ERROR, "SDK not initialized");
        }
        return response == null || response.length == 0 ? new InMobiAdRequestStatus(StatusCode.NO_FILL, "No fill") : null;
    }
}
