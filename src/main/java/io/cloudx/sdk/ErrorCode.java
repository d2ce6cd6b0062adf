/*
 * Defines the SDK's error codes as shared singleton objects, each a NamedErrorCode with a number,
 * a name and a description. All but unknown are created once as ErrorCodeCompanion static fields.
 * The same instances are reached through companion fields and getters, upper-case interface
 * constants and static methods, several of which return one instance under different names.
 * NamedErrorCode keeps Object's equals, so two codes match only when they are the same instance.
 * Numbers group by area: 0 internal, 100s network, 200s setup, 300s ad unit and loading, 400s
 * showing, 600s adapters.
 */
package io.cloudx.sdk;

import org.jetbrains.annotations.NotNull;

public interface ErrorCode {
    @NotNull
    ErrorCode.ErrorCodeCompanion Companion = ErrorCode.ErrorCodeCompanion.instance;

    /**
     * Unique across the built-in codes, ranging from -1 for unknown up to 622.
     */
    int getCode();

    /**
     * An upper-case identifier such as NO_FILL. NamedErrorCode also returns it from toString, so
     * logged codes show the name rather than the number.
     */
    String getName();

    /**
     * AdErrors uses this text as the default message. It is not unique: 0 and 600 both read
     * "Internal error.", and 400 and 608 both read "Ad not ready." Use the code or name to tell
     * such cases apart.
     */
    String getDescription();

    /**
     * Codes for errors whose cause the SDK cannot name, such as an unexpected exception. Callers
     * that store failures for resending drop these.
     */
    @NotNull
    ErrorCode unknown = ErrorCodeCompanion.instance.createErrorCode(-1, "UNKNOWN", "Unknown error.");

    /** Short names for the shared codes, as the SDK's callers use them. */
    ErrorCode NO_FILL = ErrorCodeCompanion.noFill;
    /**
     * Each upper-case constant is the very instance held in ErrorCodeCompanion. NETWORK_ERROR ==
     * ErrorCodeCompanion.networkError holds, and both carry 100.
     */
    ErrorCode NETWORK_ERROR = ErrorCodeCompanion.networkError;
    ErrorCode NETWORK_TIMEOUT = ErrorCodeCompanion.networkTimeout;
    /**
     * SERVER_ERROR and CLIENT_ERROR are 102 and 103, the 5xx and 4xx groups. TOO_MANY_REQUESTS is
     * 104, the 429 case, kept apart from the general 4xx code.
     */
    ErrorCode SERVER_ERROR = ErrorCodeCompanion.networkServerError;
    ErrorCode CLIENT_ERROR = ErrorCodeCompanion.networkClientError;
    ErrorCode TOO_MANY_REQUESTS = ErrorCodeCompanion.networkTooManyRequests;
    /**
     * Code 0 INTERNAL_ERROR, the same code AdErrors.createInternal uses.
     */
    ErrorCode UNEXPECTED_ERROR = ErrorCodeCompanion.internalError;
    /**
     * Maps to 603 ADAPTER_INVALID_CONFIGURATION. An error built from it carries that name and the
     * description "Invalid configuration."
     */
    ErrorCode ADAPTER_CREATION_FAILED = ErrorCodeCompanion.adapterInvalidConfiguration;
    /**
     * Maps to 600 ADAPTER_INTERNAL_ERROR, whose description matches that of code 0.
     */
    ErrorCode ADAPTER_LOAD_FAILED = ErrorCodeCompanion.adapterInternalError;
    /**
     * Code 609, which is not the same instance as 610 ADAPTER_TIMEOUT.
     */
    ErrorCode ADAPTER_LOAD_TIMEOUT = ErrorCodeCompanion.adapterLoadTimeout;
    /**
     * Code 303: a load attempted while another ad is on screen.
     */
    ErrorCode LOAD_WHILE_DISPLAYING = ErrorCodeCompanion.loadNotAllowedWhileShowing;
    /**
     * Code 400, the SDK-level not-ready code, not the adapter-level 608.
     */
    ErrorCode AD_NOT_LOADED = ErrorCodeCompanion.adNotReady;
    /**
     * Code 401.
     */
    ErrorCode AD_ALREADY_DISPLAYING = ErrorCodeCompanion.adAlreadyShowing;

    /**
     * These three return the same code 0 instance and are interchangeable.
     */
    static ErrorCode internalError() { return ErrorCodeCompanion.internalError; }
    static ErrorCode unexpectedError() { return ErrorCodeCompanion.internalError; }
    static ErrorCode general() { return ErrorCodeCompanion.internalError; }
    /**
     * Both return the -1 code declared on this interface. ErrorCodeCompanion has no field or
     * getter for it.
     */
    static ErrorCode unknown() { return unknown; }
    static ErrorCode unknownError() { return unknown; }
    /**
     * Both return 100, so I/O failures share the general network code.
     */
    static ErrorCode networkError() { return ErrorCodeCompanion.networkError; }
    static ErrorCode ioError() { return ErrorCodeCompanion.networkError; }
    /**
     * Returns the network timeout 101, not the adapter timeouts 609 or 610.
     */
    static ErrorCode timeout() { return ErrorCodeCompanion.networkTimeout; }
    /**
     * Both return 102; httpError does not pick a code from the HTTP status.
     */
    static ErrorCode serverError() { return ErrorCodeCompanion.networkServerError; }
    static ErrorCode httpError() { return ErrorCodeCompanion.networkServerError; }
    /**
     * Both return 103, which is not adapterBadRequest 605.
     */
    static ErrorCode clientError() { return ErrorCodeCompanion.networkClientError; }
    static ErrorCode badRequest() { return ErrorCodeCompanion.networkClientError; }
    /**
     * Both return 104.
     */
    static ErrorCode tooManyRequests() { return ErrorCodeCompanion.networkTooManyRequests; }
    static ErrorCode rateLimited() { return ErrorCodeCompanion.networkTooManyRequests; }
    /**
     * Setup-stage codes 200, 203 and 204.
     */
    static ErrorCode notInitialized() { return ErrorCodeCompanion.notInitialized; }
    static ErrorCode invalidAppKey() { return ErrorCodeCompanion.invalidAppKey; }
    static ErrorCode sdkDisabled() { return ErrorCodeCompanion.sdkDisabled; }
    /**
     * Ad-unit codes 300 and 301.
     */
    static ErrorCode invalidAdUnit() { return ErrorCodeCompanion.invalidAdUnit; }
    static ErrorCode adsDisabled() { return ErrorCodeCompanion.adsDisabled; }
    /**
     * Returns the SDK-level 302, not adapterNoFill 601.
     */
    static ErrorCode noFill() { return ErrorCodeCompanion.noFill; }
    /**
     * Returns 400 AD_NOT_READY.
     */
    static ErrorCode notLoaded() { return ErrorCodeCompanion.adNotReady; }
    /**
     * Returns 616, a code from the adapter group.
     */
    static ErrorCode expired() { return ErrorCodeCompanion.adapterAdExpired; }

    /**
     * Holds every code except unknown as a static final field and builds each one through
     * createErrorCode.
     */
    public static final class ErrorCodeCompanion {
        /**
         * Must stay the first static field. The constants below call createErrorCode on it during
         * class initialization; declared lower, it would still be null there and throw
         * NullPointerException.
         */
        public static final ErrorCode.ErrorCodeCompanion instance = new ErrorCode.ErrorCodeCompanion();
        @NotNull
        public static final ErrorCode internalError = instance.createErrorCode(0, "INTERNAL_ERROR", "Internal error.");
        @NotNull
        public static final ErrorCode networkError = instance.createErrorCode(100, "NETWORK_ERROR", "Network error.");
        @NotNull
        public static final ErrorCode networkTimeout = instance.createErrorCode(101, "NETWORK_TIMEOUT", "Network request timed out.");
        @NotNull
        public static final ErrorCode networkServerError = instance.createErrorCode(102, "NETWORK_SERVER_ERROR", "Server error (5xx).");
        @NotNull
        public static final ErrorCode networkClientError = instance.createErrorCode(103, "NETWORK_CLIENT_ERROR", "Client error (4xx).");
        @NotNull
        public static final ErrorCode networkTooManyRequests = instance.createErrorCode(104, "NETWORK_TOO_MANY_REQUESTS", "Rate limited (429).");
        @NotNull
        public static final ErrorCode networkInvalidResponse = instance.createErrorCode(105, "NETWORK_INVALID_RESPONSE",
                "Invalid or unparseable server response.");
        @NotNull
        public static final ErrorCode networkNoConnection = instance.createErrorCode(106, "NETWORK_NO_CONNECTION", "No network connectivity.");
        @NotNull
        public static final ErrorCode notInitialized = instance.createErrorCode(200, "NOT_INITIALIZED", "SDK not initialized.");
        @NotNull
        public static final ErrorCode noAdaptersFound = instance.createErrorCode(201, "NO_ADAPTERS_FOUND",
                "No ad adapters found. Add at least one adapter to show ads.");
        @NotNull
        public static final ErrorCode noNetworksConfigured = instance.createErrorCode(202, "NO_NETWORKS_CONFIGURED",
                "No ad networks configured for this app.");
        @NotNull
        public static final ErrorCode invalidAppKey = instance.createErrorCode(203, "INVALID_APP_KEY", "Invalid app key.");
        @NotNull
        public static final ErrorCode sdkDisabled = instance.createErrorCode(204, "SDK_DISABLED", "SDK is disabled by server configuration.");
        @NotNull
        public static final ErrorCode invalidAdUnit = instance.createErrorCode(300, "INVALID_AD_UNIT", "Ad unit not found. Check ad unit ID.");
        @NotNull
        public static final ErrorCode adsDisabled = instance.createErrorCode(301, "ADS_DISABLED", "Ads disabled for this ad unit.");
        @NotNull
        public static final ErrorCode noFill = instance.createErrorCode(302, "NO_FILL", "No ad available.");
        @NotNull
        public static final ErrorCode loadNotAllowedWhileShowing = instance.createErrorCode(303, "LOAD_NOT_ALLOWED_WHILE_SHOWING",
                "Cannot load ad while another ad is currently being displayed.");
        @NotNull
        public static final ErrorCode adNotReady = instance.createErrorCode(400, "AD_NOT_READY", "Ad not ready.");
        @NotNull
        public static final ErrorCode adAlreadyShowing = instance.createErrorCode(401, "AD_ALREADY_SHOWING", "Ad already showing.");
        @NotNull
        public static final ErrorCode dontKeepActivitiesEnabled = instance.createErrorCode(402, "DONT_KEEP_ACTIVITIES_ENABLED",
                "'Don't keep activities' is enabled.");
        @NotNull
        public static final ErrorCode adapterInternalError = instance.createErrorCode(600, "ADAPTER_INTERNAL_ERROR", "Internal error.");
        @NotNull
        public static final ErrorCode adapterNoFill = instance.createErrorCode(601, "ADAPTER_NO_FILL", "No fill.");
        @NotNull
        public static final ErrorCode adapterInvalidLoadState = instance.createErrorCode(602, "ADAPTER_INVALID_LOAD_STATE", "Invalid load state.");
        @NotNull
        public static final ErrorCode adapterInvalidConfiguration = instance.createErrorCode(603, "ADAPTER_INVALID_CONFIGURATION", "Invalid configuration.");
        @NotNull
        public static final ErrorCode adapterInvalidServerExtras = instance.createErrorCode(604, "ADAPTER_INVALID_SERVER_EXTRAS",
                "Invalid server parameters for adapter.");
        @NotNull
        public static final ErrorCode adapterBadRequest = instance.createErrorCode(605, "ADAPTER_BAD_REQUEST", "Bad request.");
        @NotNull
        public static final ErrorCode adapterNotInitialized = instance.createErrorCode(606, "ADAPTER_NOT_INITIALIZED", "Not initialized.");
        @NotNull
        public static final ErrorCode adapterInitializationError = instance.createErrorCode(607, "ADAPTER_INITIALIZATION_ERROR",
                "Ad network SDK failed to initialize.");
        @NotNull
        public static final ErrorCode adapterAdNotReady = instance.createErrorCode(608, "ADAPTER_AD_NOT_READY", "Ad not ready.");
        @NotNull
        public static final ErrorCode adapterLoadTimeout = instance.createErrorCode(609, "ADAPTER_LOAD_TIMEOUT", "Adapter load timed out.");
        @NotNull
        public static final ErrorCode adapterTimeout = instance.createErrorCode(610, "ADAPTER_TIMEOUT", "Request timed out.");
        @NotNull
        public static final ErrorCode adapterNoConnection = instance.createErrorCode(611, "ADAPTER_NO_CONNECTION", "No connection.");
        @NotNull
        public static final ErrorCode adapterServerError = instance.createErrorCode(612, "ADAPTER_SERVER_ERROR", "Server error.");
        @NotNull
        public static final ErrorCode adapterBidTokenTimeout = instance.createErrorCode(613, "ADAPTER_BID_TOKEN_TIMEOUT",
                "Bid token collection timed out.");
        @NotNull
        public static final ErrorCode adapterBidTokenNotSupported = instance.createErrorCode(614, "ADAPTER_BID_TOKEN_NOT_SUPPORTED",
                "Bid token collection not supported.");
        @NotNull
        public static final ErrorCode adapterWebviewError = instance.createErrorCode(615, "ADAPTER_WEBVIEW_ERROR", "WebView error.");
        @NotNull
        public static final ErrorCode adapterAdExpired = instance.createErrorCode(616, "ADAPTER_AD_EXPIRED", "Ad expired.");
        @NotNull
        public static final ErrorCode adapterAdFrequencyCapped = instance.createErrorCode(617, "ADAPTER_AD_FREQUENCY_CAPPED", "Ad frequency capped.");
        @NotNull
        public static final ErrorCode adapterRewardError = instance.createErrorCode(618, "ADAPTER_REWARD_ERROR", "Reward error.");
        @NotNull
        public static final ErrorCode adapterMissingNativeAdAssets = instance.createErrorCode(619, "ADAPTER_MISSING_NATIVE_AD_ASSETS",
                "Missing native ad assets.");
        @NotNull
        public static final ErrorCode adapterMissingActivity = instance.createErrorCode(620, "ADAPTER_MISSING_ACTIVITY", "Missing activity.");
        @NotNull
        public static final ErrorCode adapterDisplayFailed = instance.createErrorCode(621, "ADAPTER_DISPLAY_FAILED", "Ad display failed.");
        @NotNull
        public static final ErrorCode adapterInitializationTimeout = instance.createErrorCode(622, "ADAPTER_INITIALIZATION_TIMEOUT",
                "Ad network SDK initialization timed out.");

        @NotNull
        public final ErrorCode getInternalError() {
            return internalError;
        }

        @NotNull
        public final ErrorCode getNetworkError() {
            return networkError;
        }

        @NotNull
        public final ErrorCode getNetworkTimeout() {
            return networkTimeout;
        }

        @NotNull
        public final ErrorCode getNetworkServerError() {
            return networkServerError;
        }

        @NotNull
        public final ErrorCode getNetworkClientError() {
            return networkClientError;
        }

        @NotNull
        public final ErrorCode getNetworkTooManyRequests() {
            return networkTooManyRequests;
        }

        @NotNull
        public final ErrorCode getNetworkInvalidResponse() {
            return networkInvalidResponse;
        }

        @NotNull
        public final ErrorCode getNotInitialized() {
            return notInitialized;
        }

        @NotNull
        public final ErrorCode getNoAdaptersFound() {
            return noAdaptersFound;
        }

        @NotNull
        public final ErrorCode getNoNetworksConfigured() {
            return noNetworksConfigured;
        }

        @NotNull
        public final ErrorCode getInvalidAppKey() {
            return invalidAppKey;
        }

        @NotNull
        public final ErrorCode getSdkDisabled() {
            return sdkDisabled;
        }

        @NotNull
        public final ErrorCode getInvalidAdUnit() {
            return invalidAdUnit;
        }

        @NotNull
        public final ErrorCode getAdsDisabled() {
            return adsDisabled;
        }

        @NotNull
        public final ErrorCode getNoFill() {
            return noFill;
        }

        @NotNull
        public final ErrorCode getLoadNotAllowedWhileShowing() {
            return loadNotAllowedWhileShowing;
        }

        @NotNull
        public final ErrorCode getAdNotReady() {
            return adNotReady;
        }

        @NotNull
        public final ErrorCode getAdAlreadyShowing() {
            return adAlreadyShowing;
        }

        @NotNull
        public final ErrorCode getAdapterInternalError() {
            return adapterInternalError;
        }

        @NotNull
        public final ErrorCode getAdapterNoFill() {
            return adapterNoFill;
        }

        @NotNull
        public final ErrorCode getAdapterInvalidLoadState() {
            return adapterInvalidLoadState;
        }

        @NotNull
        public final ErrorCode getAdapterInvalidConfiguration() {
            return adapterInvalidConfiguration;
        }

        @NotNull
        public final ErrorCode getAdapterInvalidServerExtras() {
            return adapterInvalidServerExtras;
        }

        @NotNull
        public final ErrorCode getAdapterBadRequest() {
            return adapterBadRequest;
        }

        @NotNull
        public final ErrorCode getAdapterNotInitialized() {
            return adapterNotInitialized;
        }

        @NotNull
        public final ErrorCode getAdapterInitializationError() {
            return adapterInitializationError;
        }

        @NotNull
        public final ErrorCode getAdapterAdNotReady() {
            return adapterAdNotReady;
        }

        @NotNull
        public final ErrorCode getAdapterLoadTimeout() {
            return adapterLoadTimeout;
        }

        @NotNull
        public final ErrorCode getAdapterTimeout() {
            return adapterTimeout;
        }

        @NotNull
        public final ErrorCode getAdapterNoConnection() {
            return adapterNoConnection;
        }

        @NotNull
        public final ErrorCode getAdapterServerError() {
            return adapterServerError;
        }

        @NotNull
        public final ErrorCode getAdapterWebviewError() {
            return adapterWebviewError;
        }

        @NotNull
        public final ErrorCode getAdapterAdExpired() {
            return adapterAdExpired;
        }

        @NotNull
        public final ErrorCode getAdapterMissingNativeAdAssets() {
            return adapterMissingNativeAdAssets;
        }

        @NotNull
        public final ErrorCode getAdapterMissingActivity() {
            return adapterMissingActivity;
        }

        @NotNull
        public final ErrorCode getAdapterDisplayFailed() {
            return adapterDisplayFailed;
        }

        /** An adapter class that could not be found or loaded; no adapter is then available. */
        @NotNull
        public final ErrorCode adapterDiscoveryFailure() {
            // Returns the 201 NO_ADAPTERS_FOUND instance rather than a separate code, so discovery
            // failures compare equal to the no-adapters case.
            return noAdaptersFound;
        }

        @NotNull
        public final ErrorCode getAdapterInitializationTimeout() {
            return adapterInitializationTimeout;
        }

        @NotNull
        public final ErrorCode.ErrorCodeCompanion.NamedErrorCode createErrorCode(int code, @NotNull String name, @NotNull String description) {
            // Makes a new instance on each call without checking for clashes. createErrorCode(302,
            // ...) yields an object that is not == noFill, and with no equals override it is not
            // equal either.
            return new ErrorCode.ErrorCodeCompanion.NamedErrorCode(code, name, description);
        }

        /**
         * Immutable: every field is final and set once in the constructor.
         */
        public static final class NamedErrorCode implements ErrorCode {
            @NotNull
            public final String toStringValue;
            public final int code;
            @NotNull
            public final String name;
            @NotNull
            public final String description;

            @Override
            public int getCode() {
                return this.code;
            }

            @NotNull
            @Override
            public String getName() {
                return this.name;
            }

            @NotNull
            @Override
            public String getDescription() {
                return this.description;
            }

            @NotNull
            @Override
            public String toString() {
                return this.toStringValue;
            }

            public NamedErrorCode(int code, @NotNull String name, @NotNull String description) {
                this.toStringValue = name;
                this.code = code;
                this.name = name;
                this.description = description;
            }
        }
    }
}
