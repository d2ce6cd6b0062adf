/*
 * Provides a shared factory that builds a context-backed bid source.
 */
package io.cloudx.sdk.internal.bid;

import android.content.Context;

public final class BidSourceFactory {
    public static final BidSourceFactory instance = new BidSourceFactory();

    public BidSource createBidSource(Context context) {
        return new ContextBidSource(context);
    }
}
