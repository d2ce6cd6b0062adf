// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
// init starts the SDK's internal Google Mobile Ads loader and telephony monitoring (com.ixnedor.sdk.internal);
// the bid token is built locally (Base64 of a JSON with the OpenRTB imp, the test-ad payload and the
// consented data); consent goes to the SDK's extras preferences as "consent" + the capitalised type.
package com.ixnedor.sdk.adsbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.ixnedor.sdk.adsbase.remoteconfig.MetaData;
import com.ixnedor.sdk.internal.AdSdkInitializer;
import com.ixnedor.sdk.internal.AppState;
import com.ixnedor.sdk.internal.ConsentHolder;
import com.ixnedor.sdk.internal.ImpressionObject;
import com.ixnedor.sdk.internal.NamedJsonValue;
import com.ixnedor.sdk.internal.PreferenceStore;
import com.ixnedor.sdk.internal.RequestParams;
import com.ixnedor.sdk.internal.ServiceProvider;
import com.ixnedor.sdk.internal.SetJsonValue;
import com.ixnedor.sdk.internal.TelephonyInfoCollector;
import com.ixnedor.sdk.internal.TestAdPayload;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;

public final class IxnedorSDK {
    static String appId;
    static boolean testAdsEnabled;
    static AdSdkInitializer adLoader;
    static TelephonyInfoCollector telephonyInfoCollector;

    private IxnedorSDK() {}

    // Not an API of the SDK: lets the stand-in's ads fail their loads before init, as the SDK does.
    public static boolean isInitialized() {
        return appId != null;
    }

    public static String getVersion() {
        return "0.0.14";
    }

    public static void setTestAdsEnabled(boolean enabled) {
        testAdsEnabled = enabled;
    }

    public static void enableMediationMode(Context context, String mediationName, String mediationVersion) {}

    public static SharedPreferences getExtras(Context context) {
        return context.getSharedPreferences("com.ixnedor.sdk", Context.MODE_PRIVATE);
    }

    public static void setUserConsent(Context context, String type, long timestamp, boolean given) {
        getExtras(context).edit().putBoolean("consent" + Character.toUpperCase(type.charAt(0)) + type.substring(1), given).apply();
    }

    public static String getBidToken() {
        try {
            JSONObject token = new JSONObject();
            SetJsonValue formats = new SetJsonValue(new LinkedHashSet<>(Arrays.asList("banner", "mrec", "interstitial", "rewarded")));
            token.put("imp", new ImpressionObject(appId, false, 0, Collections.singletonList(new NamedJsonValue("formats", formats))).toJson());
            token.put("test", TestAdPayload.encodeTestAd(testAdsEnabled).trim());
            if (telephonyInfoCollector != null) {
                token.put("data", new JSONObject(telephonyInfoCollector.collectMatchingPrefs(new RequestParams("bid"))));
            }
            return Base64.encodeToString(token.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (JSONException e) {
            return "";
        }
    }

    public static InitParams initParams(Context context, String appId) {
        return new InitParams(context.getApplicationContext(), appId);
    }

    public static final class InitParams {
        private final Context context;
        private final String appId;
        private Runnable callback;

        InitParams(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public InitParams setAccountId(String accountId) {
            return this;
        }

        public InitParams setCallback(Runnable callback) {
            this.callback = callback;
            return this;
        }

        public void init() {
            IxnedorSDK.appId = appId;
            if (adLoader == null || adLoader.context != context) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                adLoader = new AdSdkInitializer(context, () -> (Executor) mainHandler::post);
                ServiceProvider store = () -> new PreferenceStore(getExtras(context));
                telephonyInfoCollector = new TelephonyInfoCollector(context, MetaData::getInstance, store, () -> new ConsentHolder(store), new AppState());
                telephonyInfoCollector.startMonitoring();
            }
            adLoader.initialize();
            adLoader.whenReady(ready -> {
                if (callback != null) {
                    callback.run();
                }
                return Unit.INSTANCE;
            });
        }
    }
}
