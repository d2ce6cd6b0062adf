// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.21.0), an ad service no registry serves.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 2002;
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
