package com.garlano.ituner.ad.usecase.remote.parse;

import com.garlano.ituner.ad.usecase.remote.AdSpaceConfig;
import com.garlano.ituner.ad.usecase.remote.InterstitialAdSpaceConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Parses ad JSON into typed {@link AdSpaceConfig}
 * and {@link InterstitialAdSpaceConfig} instances.
 */
public final class AdsRemoteConfigParser {

    /**
     * Shared stateless instance.
     */
    public static final AdsRemoteConfigParser INSTANCE = new AdsRemoteConfigParser();

    /**
     * Parses a JSON string with the standard ad config schema into an {@link AdSpaceConfig}.
     *
     * @param json        raw JSON string
     * @param isLargeFormat true for MREC (300×250), false for normal banner
     * @return populated {@link AdSpaceConfig}, or null if disabled / invalid
     */
    public @Nullable AdSpaceConfig parseAdConfig(@NotNull final String json, boolean isLargeFormat) {
        // Any Throwable from building the JSONObject or mapping it is caught here. That covers
        // malformed JSON and missing enabled, ad_spaces, ad_space or network fields.
        try {
            final JSONObject root = new JSONObject(json);
            return AdsConfigJsonMapper.mapAdConfig(root, isLargeFormat);
        } catch (Throwable e) {
            // A captured failure is logged and recorded in Crashlytics before returning.
            AdsConfigJsonMapper.logError(e);
            // Callers cannot tell a disabled or empty config from invalid input; per the contract
            // above, both yield null.
            return null;
        }
    }

    /**
     * Parses a JSON string with the standard interstitial ad config schema into an
     * {@link InterstitialAdSpaceConfig}.
     *
     * @param json raw JSON string
     * @return populated {@link InterstitialAdSpaceConfig}, or null if disabled / invalid
     */
    public @Nullable InterstitialAdSpaceConfig parseInterstitialConfig(@NotNull final String json) {
        // Same capture-and-report handling as parseAdConfig, for the interstitial schema.
        try {
            final JSONObject root = new JSONObject(json);
            return AdsConfigJsonMapper.mapInterstitialConfig(root);
        } catch (Throwable e) {
            AdsConfigJsonMapper.logError(e);
            return null;
        }
    }
}
