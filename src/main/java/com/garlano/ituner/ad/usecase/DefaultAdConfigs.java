/*
 * Builds the built-in AdMob configurations for each ad format: the standard network info, banners,
 * interstitials, MREC, app open and native. Every ad unit id is read from the optional bundle
 * under a key whose name is itself a string resource, so the resource holds the bundle key and not
 * the id. A null bundle or a missing key gives an empty id. Each list has a premium entry followed
 * by a normal entry. All of these entries pass false as the fourth argument, while the
 * remote-parsed entries in AdsConfigJsonMapper pass true. The class holds no state and is used
 * through INSTANCE.
 */
package com.garlano.ituner.ad.usecase;

import android.app.Application;
import android.os.Bundle;

import com.garlano.coreprovider.ads.domain.AdConfig;
import com.garlano.coreprovider.ads.domain.AdNetworkInfo;
import com.garlano.coreprovider.ads.domain.AdNetworkType;
import com.garlano.coreprovider.ads.domain.AdUnit;
import com.garlano.coreprovider.ads.networks.amazon.AmazonProvider;
import com.garlano.itunerlib.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default AdMob ad configurations, with ad unit ids read from the given bundle.
 */
public final class DefaultAdConfigs {

    /**
     * Shared instance; with no fields, one object serves every call.
     */
    public static final DefaultAdConfigs INSTANCE = new DefaultAdConfigs();

    // -------------------------------------------------------------------------
    // AdMob — normal
    // -------------------------------------------------------------------------

    public @NotNull AdNetworkInfo createAdmobNormalConfig(
            @NotNull final Application app,
            @Nullable final Bundle bundle
    ) {
        // Bundle.getString with a default returns "" when the key is absent, so the id is empty
        // instead of null.
        return new AdNetworkInfo(
                "admob_normal",
                AdNetworkType.ADMOB,
                bundle != null ? bundle.getString(app.getString(R.string.admob_normal_key), "") : "",
                false
        );
    }

    // -------------------------------------------------------------------------
    // AdMob — Banners
    // -------------------------------------------------------------------------

    public @NotNull List<AdUnit> createAdmobBannerConfigs(
            @NotNull final Application app,
            @Nullable final Bundle bundle
    ) {
        // Banners pass a null format, unlike the MREC units, and each entry has its own group
        // name, premium first then normal.
        return CollectionsKt.listOf(
                new AdUnit(
                        "admob_premium",
                        AdNetworkType.ADMOB,
                        bundle != null ? bundle.getString(app.getString(R.string.admob_banner_premium_key), "") : "",
                        false,
                        null,
                        "GROUP_BANNERS_PREMIUM"
                ),
                new AdUnit(
                        "admob_normal",
                        AdNetworkType.ADMOB,
                        bundle != null ? bundle.getString(app.getString(R.string.admob_banner_normal_key), "") : "",
                        false,
                        null,
                        "GROUP_BANNERS_NORMAL"
                )
        );
    }

    // -------------------------------------------------------------------------
    // AdMob — Interstitials
    // -------------------------------------------------------------------------

    public @NotNull List<AdConfig> createAdmobInterstitialConfigs(
            @NotNull final Application app,
            @Nullable final Bundle bundle
    ) {
        // Only the normal interstitial gets a supplier; the premium one passes null.
        return CollectionsKt.listOf(
                new AdConfig(
                        "admob_premium",
                        AdNetworkType.ADMOB,
                        bundle != null ? bundle.getString(app.getString(R.string.admob_interstitial_premium_key), "") : "",
                        false,
                        null
                ),
                new AdConfig(
                        "admob_normal",
                        AdNetworkType.ADMOB,
                        bundle != null ? bundle.getString(app.getString(R.string.admob_interstitial_normal_key), "") : "",
                        false,
                        () -> getAmazonAppKey()
                )
        );
    }

    // -------------------------------------------------------------------------
    // AdMob — MREC
    // -------------------------------------------------------------------------

    public @NotNull List<AdUnit> createAdmobMrecConfigs(
            @NotNull final Application app,
            @Nullable final Bundle bundle
    ) {
        // Both MREC units use a fixed 300×250 format, the same size AdsConfigJsonMapper applies to
        // large-format remote configs.
        return CollectionsKt.listOf(
                new AdUnit(
                        "admob_premium",
                        AdNetworkType.ADMOB,
                        bundle != null ? bundle.getString(app.getString(R.string.admob_mrec_premium_key), "") : "",
                        false,
                        new AdUnit.AdUnitFormat(300, 250),
                        "GROUP_MREC_PREMIUM"
                ),
                new AdUnit(
                        "admob_normal",
                        AdNetworkType.ADMOB,
                        bundle != null ? bundle.getString(app.getString(R.string.admob_mrec_normal_key), "") : "",
                        false,
                        new AdUnit.AdUnitFormat(300, 250),
                        "GROUP_MREC_NORMAL"
                )
        );
    }

    // -------------------------------------------------------------------------
    // AdMob — App Open
    // -------------------------------------------------------------------------

    public @NotNull List<AdNetworkInfo> createAdmobAppOpenConfigs(
            @NotNull final Application app,
            @Nullable final Bundle bundle
    ) {
        // App open entries are plain AdNetworkInfo, with no format or group, premium first then
        // normal.
        return CollectionsKt.listOf(
                new AdNetworkInfo(
                        "admob_premium",
                        AdNetworkType.ADMOB,
                        bundle != null ? bundle.getString(app.getString(R.string.admob_app_open_premium_key), "") : "",
                        false
                ),
                new AdNetworkInfo(
                        "admob_normal",
                        AdNetworkType.ADMOB,
                        bundle != null ? bundle.getString(app.getString(R.string.admob_app_open_normal_key), "") : "",
                        false
                )
        );
    }

    // -------------------------------------------------------------------------
    // Amazon
    // -------------------------------------------------------------------------

    /**
     * The local native units, read from the launch bundle by the admob_native_* keys.
     */
    public @NotNull List<AdNetworkInfo> createAdmobNativeConfigs(
            @NotNull final Application app,
            @Nullable final Bundle bundle
    ) {
        // Same premium-then-normal shape and empty-id fallback as the app open configs.
        return CollectionsKt.listOf(
                new AdNetworkInfo(
                        "admob_premium",
                        AdNetworkType.ADMOB,
                        bundle != null ? bundle.getString(app.getString(R.string.admob_native_premium_key), "") : "",
                        false
                ),
                new AdNetworkInfo(
                        "admob_normal",
                        AdNetworkType.ADMOB,
                        bundle != null ? bundle.getString(app.getString(R.string.admob_native_normal_key), "") : "",
                        false
                )
        );
    }

    /**
     * Retrieves the Amazon App Key
     */
    public static final String getAmazonAppKey() {
        // Reads the key from the AmazonProvider singleton at call time, so the result reflects
        // whatever that provider holds at that moment.
        return AmazonProvider.INSTANCE.getAppKey();
    }
}
