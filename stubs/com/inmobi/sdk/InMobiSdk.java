// Stand-in for the InMobi SDK (com.inmobi 11.1.1), an ad service no registry serves.
// init succeeds on the main looper for a non-empty account id; from then on the SDK follows the activity
// in front, where its interstitials show. The bid token is a random id made once
// per process, given only once the SDK is initialized.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import sdk.ads.standin.AdPanel;

public final class InMobiSdk {
    public enum LogLevel { DEBUG, ERROR }

    private static final String TOKEN = UUID.randomUUID().toString();
    private static boolean initialized;
    static LogLevel logLevel = LogLevel.ERROR;
    static JSONObject gdprConsent;

    private InMobiSdk() {}

    public static boolean isSDKInitialized() {
        return initialized;
    }

    public static String getVersion() {
        return "11.1.1";
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        AdPanel.followActivities(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = accountId != null && !accountId.isEmpty();
            listener.onInitializationComplete(initialized ? null : new Error("Invalid account id"));
        });
    }

    public static String getToken(Map<Object, Object> extras, String keywords) {
        return initialized ? TOKEN : null;
    }

    public static void setPartnerGDPRConsent(JSONObject consent) {
        gdprConsent = consent;
    }
}
