/*
 * Implements BidSource with a constructor that keeps nothing from its context and a fetchBid that
 * returns null immediately.
 */
package io.cloudx.sdk.internal.bid;

import android.content.Context;

import io.cloudx.sdk.internal.util.Result;

import kotlin.coroutines.Continuation;

public final class ContextBidSource implements BidSource {
    public ContextBidSource(Context context) {
    }

    @Override
    public Object fetchBid(Continuation<? super Result<String>> continuation) {
        return null;
    }
}
