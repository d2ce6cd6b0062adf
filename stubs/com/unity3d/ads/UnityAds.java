// Stand-in for Unity Ads (com.unity3d.ads 4.17.0), an ad service no registry serves.
// initialize succeeds on the main looper for a numeric game id. The bid token is a random id made once per
// process, given only once the SDK is initialized.
package com.unity3d.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class UnityAds {
    public interface InitializationListener {
        void onInitializationComplete(UnityAdsError error);
    }

    public interface TokenListener {
        void onTokenReceived(String token);
    }

    private static final String TOKEN = UUID.randomUUID().toString();
    public static boolean isInitialized;
    static Boolean userConsent;
    static Boolean userOptOut;

    private UnityAds() {}

    public static String getVersion() {
        return "4.17.0";
    }

    public static void initialize(InitializationConfiguration configuration, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            isInitialized = configuration.gameId != null && configuration.gameId.matches("\\d+");
            listener.onInitializationComplete(isInitialized ? null : new UnityAdsError("Invalid game id: " + configuration.gameId));
        });
    }

    public static void getToken(TokenConfiguration configuration, TokenListener listener) {
        listener.onTokenReceived(isInitialized ? TOKEN : null);
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setUserOptOut(boolean optOut) {
        userOptOut = optOut;
    }
}
