// Stand-in for the Mintegral SDK (com.mbridge.msdk 17.0.91), an ad service no registry serves.
// init succeeds on the main looper when the configuration has an app id and an app key; consent and
// do-not-track are kept.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class MBridgeSDK {
    static boolean initialized;
    Integer consentStatus;
    boolean doNotTrack;

    MBridgeSDK() {}

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        boolean valid = !isEmpty(configuration.get("appId")) && !isEmpty(configuration.get("appKey"));
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = valid;
            if (valid) {
                listener.onInitSuccess();
            } else {
                listener.onInitFail("appId or appKey is missing");
            }
        });
    }

    // Not an API of the SDK: lets the stand-in's ads fail their loads before init, as the SDK does.
    public boolean isInitialized() {
        return initialized;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public void setConsentStatus(Context context) {
        consentStatus = null;
    }

    public void setDoNotTrackStatus(Context context, boolean enabled) {
        doNotTrack = enabled;
    }
}
