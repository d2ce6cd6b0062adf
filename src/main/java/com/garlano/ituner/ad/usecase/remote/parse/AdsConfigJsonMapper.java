/*
 * Turns ad-space JSON objects into typed configs. parseAdConfig produces banner or MREC AdUnit
 * lists wrapped in AdSpaceConfig, and parseInterstitialConfig produces AdConfig lists wrapped in
 * InterstitialAdSpaceConfig. Both check "enabled", then "ad_spaces", build one entry per array
 * element through buildBannerSpace or buildInterstitialSpace, and collect each entry's tag into a
 * name list in the same order. Unrecognised network names fall back to ADMOB. Missing required
 * fields throw JSONException to the caller, and reportError logs through Timber and records the
 * error to Crashlytics.
 */
package com.garlano.ituner.ad.usecase.remote.parse;

import com.garlano.coreprovider.ads.domain.AdConfig;
import com.garlano.coreprovider.ads.domain.AdNetworkType;
import com.garlano.coreprovider.ads.domain.AdUnit;
import com.garlano.ituner.ad.usecase.remote.AdSpaceConfig;
import com.garlano.ituner.ad.usecase.remote.InterstitialAdSpaceConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * JSON object mapping between JSON ad-config objects and {@link AdUnit} / {@link AdConfig} instances.
 * Also exposes {@link #logError} used by {@link AdsRemoteConfigParser}.
 */
public abstract class AdsConfigJsonMapper {

    /**
     * Thin entry point; any JSONException from parsing propagates unchanged.
     */
    public static final @Nullable AdSpaceConfig mapAdConfig(@NotNull final JSONObject root, boolean isLargeFormat) throws JSONException {
        return parseAdConfig(root, isLargeFormat);
    }

    /**
     * Thin entry point; any JSONException from parsing propagates unchanged.
     */
    public static final @Nullable InterstitialAdSpaceConfig mapInterstitialConfig(@NotNull final JSONObject root) throws JSONException {
        return parseInterstitialConfig(root);
    }

    // -------------------------------------------------------------------------
    // Error reporting (used by orchestrator)
    // -------------------------------------------------------------------------

    public static final void logError(@NotNull final Throwable t) {
        // Alias kept for callers such as AdsRemoteConfigParser; the behaviour lives in
        // reportError.
        reportError(t);
    }

    public static final void reportError(@NotNull final Throwable t) {
        // Logs locally first, then records the throwable to Crashlytics as a non-fatal exception.
        Timber.e(t);
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    // -------------------------------------------------------------------------
    // Network parsing
    // -------------------------------------------------------------------------

    public static final @Nullable AdNetworkType parseNetwork(@NotNull final String networkStr) {
        // Only the exact all-upper or all-lower spellings match, so "Admob" returns null and
        // callers fall back to ADMOB.
        return switch (networkStr) {
            case "CLOUDX", "cloudx" -> AdNetworkType.CLOUDX;
            case "ADMOB", "admob"   -> AdNetworkType.ADMOB;
            case "HUAWEI", "huawei" -> AdNetworkType.HUAWEI;
            default                 -> null;
        };
    }

    // -------------------------------------------------------------------------
    // Banner JSON → AdUnit
    // -------------------------------------------------------------------------

    public static final @NotNull AdUnit buildBannerSpace(
            @NotNull final JSONObject obj,
            int index,
            @Nullable AdUnit.AdUnitFormat format
    ) throws JSONException {
        // optString yields "" for a missing tag, so the position becomes the tag; for example, an
        // untagged third element becomes "banner_2".
        String tag = obj.optString("tag");
        if (tag.length() == 0) {
            tag = "banner_" + index;
        }

        // getString throws JSONException when "ad_space" or "network" is absent, which aborts the
        // whole parse.
        final String spaceId = obj.getString("ad_space");
        final String networkStr = obj.getString("network");
        final AdNetworkType network = parseNetwork(networkStr);

        // An unknown network is not an error: the unit is still built, with AdNetworkType.ADMOB.
        if (network == null) {
            Timber.d("Couldn't parse network for banners, using ADMOB as default");
            // Remote units pass true as the fourth argument and no group name.
            return new AdUnit(tag, AdNetworkType.ADMOB, spaceId, true, format, null);
        }

        return new AdUnit(tag, network, spaceId, true, format, null);
    }

    /**
     * Parses a JSON ad configuration into an {@link AdSpaceConfig}.
     * Maps the JSON structure:
     * <pre>{@code
     * {
     *     "ad_spaces": [{ "ad_space": "ca-app-pub-xxxxxxxxxxxxx/1234567890", "network": "ADMOB", "tag": "my_meta_group" }],
     *     "enabled": true
     * }
     * }</pre>
     *
     * @param root      the root JSON object containing the config
     * @param isLargeFormat true for MREC (300×250), false for normal banner
     * @return populated {@link AdSpaceConfig}, or null if disabled / invalid
     */
    public static final @Nullable AdSpaceConfig parseAdConfig(@NotNull final JSONObject root, boolean isLargeFormat) throws JSONException {
        // A missing "enabled" key throws, while an explicit false returns null without reading
        // "ad_spaces".
        if (!root.getBoolean("enabled")) {
            return null;
        }

        final JSONArray adSpaces = root.getJSONArray("ad_spaces");
        final int spaceCount = adSpaces.length();
        // An empty array is treated like a disabled config and returns null.
        if (spaceCount == 0) {
            return null;
        }

        // One format object is shared by every unit: 300×250 for large format, otherwise null.
        final AdUnit.AdUnitFormat format = isLargeFormat
                ? new AdUnit.AdUnitFormat(300, 250)
                : null;

        final List<AdUnit> units = new ArrayList<>(spaceCount);
        for (int i = 0; i < spaceCount; i++) {
            final JSONObject obj = adSpaces.getJSONObject(i);
            // A failure on any element throws out of the loop, so no partial config is returned.
            units.add(buildBannerSpace(obj, i, format));
        }

        final List<AdUnit> groups = units;
        // Names follow unit order one to one, and duplicate tags are kept as they are.
        final List<Object> groupNames = new ArrayList<>(groups.size());
        for (AdUnit unit : groups) {
            groupNames.add(unit.getTag());
        }

        // The enabled flag is always true here, because disabled configs returned null earlier.
        return new AdSpaceConfig(true, groupNames, groups);
    }

    // -------------------------------------------------------------------------
    // Interstitial JSON → AdConfig
    // -------------------------------------------------------------------------

    public static final @NotNull AdConfig buildInterstitialSpace(
            @NotNull final JSONObject obj,
            int index
    ) throws JSONException {
        // A missing tag falls back to the position; for example, the first untagged element
        // becomes "interstitial_0".
        String tag = obj.optString("tag");
        if (tag.length() == 0) {
            tag = "interstitial_" + index;
        }

        final String spaceId = obj.getString("ad_space");
        final String networkStr = obj.getString("network");
        final AdNetworkType network = parseNetwork(networkStr);

        // An unknown network still yields a config, with ADMOB as the network type.
        if (network == null) {
            Timber.d("Couldn't parse network for interstitials, using ADMOB as default");
            return new AdConfig(tag, AdNetworkType.ADMOB, spaceId, true, null);
        }

        return new AdConfig(tag, network, spaceId, true, null);
    }

    /**
     * Parses a JSON interstitial configuration into an {@link InterstitialAdSpaceConfig}.
     * Maps the JSON structure:
     * <pre>{@code
     * {
     *     "ad_spaces": [{ "ad_space": "ca-app-pub-xxxxxxxxxxxxx/1234567890", "network": "ADMOB", "tag": "my_meta_group" }],
     *     "enabled": true
     * }
     * }</pre>
     *
     * @param root the root JSON object containing the config
     * @return populated {@link InterstitialAdSpaceConfig}, or null if disabled / invalid
     */
    public static final @Nullable InterstitialAdSpaceConfig parseInterstitialConfig(@NotNull final JSONObject root) throws JSONException {
        // A missing "enabled" key throws, while false returns null.
        if (!root.getBoolean("enabled")) {
            return null;
        }

        final JSONArray adSpaces = root.getJSONArray("ad_spaces");
        final int spaceCount = adSpaces.length();
        // An empty ad_spaces array returns null, the same as a disabled config.
        if (spaceCount == 0) {
            return null;
        }

        final List<AdConfig> configs = new ArrayList<>(spaceCount);
        for (int i = 0; i < spaceCount; i++) {
            final JSONObject obj = adSpaces.getJSONObject(i);
            // Any malformed element throws and discards the configs already built.
            configs.add(buildInterstitialSpace(obj, i));
        }

        final List<AdConfig> groups = configs;
        // Tags are collected in config order, including duplicates.
        final List<Object> groupNames = new ArrayList<>(groups.size());
        for (AdConfig config : groups) {
            groupNames.add(config.getTag());
        }

        // The enabled flag is always true, because the disabled case returned earlier.
        return new InterstitialAdSpaceConfig(true, groupNames, groups);
    }
}
