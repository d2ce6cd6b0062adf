package io.cloudx.sdk.internal.bid;

import android.content.Context;

import kotlin.coroutines.Continuation;

/**
 * This class is the BidSource that the shared BidSourceFactory hands out.
 */
public final class ContextBidSource implements BidSource {
    public ContextBidSource(Context context) {
    }

    @Override
    public Object fetchBid(Continuation continuation) {
        return null;
    }
}
