/*
 * Turns raw SDK inputs into the request objects handed to adapters. Each create method forwards
 * its arguments unchanged to a matching request class and adds a logger obtained from the shared
 * internal Logger.instance. Ad-load requests get a logger built from the prefix and the ad unit
 * id; bid, init and privacy requests get one built from the prefix alone. Instance holds no state,
 * so calls do not affect one another, and each create call returns a new object.
 */
package io.cloudx.sdk.internal.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.cloudx.sdk.adapter.ActivityProvider;
import io.cloudx.sdk.adapter.AdEventListener2;
import io.cloudx.sdk.adapter.AdListener2;
import io.cloudx.sdk.adapter.AdLoadParams;
import io.cloudx.sdk.adapter.AdSize2;
import io.cloudx.sdk.adapter.AdapterPayload;
import io.cloudx.sdk.adapter.BidRequest;
import io.cloudx.sdk.adapter.BidderCallback;
import io.cloudx.sdk.adapter.InitCallback;
import io.cloudx.sdk.adapter.InitRequest;
import io.cloudx.sdk.adapter.InterstitialLoadParams;
import io.cloudx.sdk.adapter.PrivacyContext;
import io.cloudx.sdk.adapter.PrivacySettings;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

final public class AdapterFactory {
    static final public AdapterFactory Instance = new AdapterFactory();

    @NotNull
    public final AdLoadParams createBannerRequest(
            Context context,
            String adUnitId,
            String adm,
            Bundle extras,
            Map<String, Object> bidderParams,
            AdSize2 bannerSize,
            AdListener2 loadCallback,
            String prefix
    ) {
        // adUnitId is used twice: it is stored on the request and also passed with the prefix to
        // buildMessage for the logger. The banner size and load callback are stored as given.
        return new BannerAdRequest(
                context, adUnitId, adm, extras, bidderParams, bannerSize, loadCallback,
                io.cloudx.sdk.internal.Logger.instance.buildMessage(prefix, adUnitId)
        );
    }

    @NotNull
    public final BidRequest createBidRequest(
            Context context,
            io.cloudx.sdk.AdFormat adFormat2,
            BidderCallback bidderCallback,
            String prefix
    ) {
        // Only the prefix goes to buildTagOnly here, because a bid request has no ad unit id to
        // include.
        return new BidRequestImpl(
                context, adFormat2, bidderCallback,
                io.cloudx.sdk.internal.Logger.instance.buildTagOnly(prefix)
        );
    }

    @NotNull
    public final InitRequest createInitRequest(
            Context context,
            Bundle extras,
            boolean testMode,
            InitCallback initCallback,
            String prefix
    ) {
        // testMode and the extras Bundle pass straight through; the Bundle is shared, not copied.
        return new InitRequestImpl(
                context, extras, testMode, initCallback,
                io.cloudx.sdk.internal.Logger.instance.buildTagOnly(prefix)
        );
    }

    public final InterstitialLoadParams createInterstitialRequest(
            Context context,
            String adUnitId,
            String adm,
            Bundle extras,
            Map<String, Object> bidderParams,
            AdEventListener2 callback,
            String prefix
    ) {
        // Like the banner path, the logger comes from buildMessage with the prefix and adUnitId.
        return new InterstitialRequestImpl(
                context, adUnitId, adm, extras, bidderParams, callback,
                io.cloudx.sdk.internal.Logger.instance
                        .buildMessage(prefix, adUnitId)
        );
    }

    @NotNull
    public final AdapterPayload getEmptyPayload() {
        // Returns the single shared EmptyPayload, so every caller receives the same object for
        // loads that need no payload data.
        return EmptyPayload.Instance;
    }

    @NotNull
    public final PrivacyContext createPrivacyRequest(
            Context context,
            PrivacySettings privacySettings,
            String prefix
    ) {
        // The settings object is stored by reference, so later changes to it are visible through
        // getSettings.
        return new PrivacyRequestImpl(
                context,
                privacySettings,
                io.cloudx.sdk.internal.Logger.instance.buildTagOnly(prefix)
        );
    }

    @NotNull
    public final ActivityProvider createActivityProvider(Activity activity2) {
        // Each call wraps the activity in a new provider, which returns that same activity every
        // time.
        return new ActivityProviderImpl(activity2);
    }
}
