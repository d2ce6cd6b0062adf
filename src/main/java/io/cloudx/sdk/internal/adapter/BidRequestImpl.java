/*
 * Immutable bid request holding the context, ad format, callback and logger it was built with, as
 * produced by AdapterFactory.createBidRequest. The getters return these as stored, and the SDK
 * version comes from the shared SdkVersion constant.
 */
package io.cloudx.sdk.internal.adapter;

import android.content.Context;

import io.cloudx.sdk.AdFormat;
import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.BidRequest;
import io.cloudx.sdk.adapter.BidderCallback;

public final class BidRequestImpl implements BidRequest {
    private final Context context;
    private final AdFormat adFormat;
    private final BidderCallback callback;
    private final Logger logger;

    public BidRequestImpl(
            Context context,
            AdFormat adFormat,
            BidderCallback callback,
            Logger logger
    ) {
        this.context = context;
        this.adFormat = adFormat;
        this.callback = callback;
        this.logger = logger;
    }

    /**
     * Returns the callback exactly as passed in; this object adds no wrapping or dispatching.
     */
    public BidderCallback getCallback() {
        return this.callback;
    }

    public Logger getLogger() {
        return this.logger;
    }

    public AdFormat getAdFormat() {
        return this.adFormat;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Shared constant that is identical across all requests.
     */
    public String getSdkVersion() {
        return SdkVersion.getVersion();
    }
}
