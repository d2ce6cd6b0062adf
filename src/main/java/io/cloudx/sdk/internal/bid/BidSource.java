package io.cloudx.sdk.internal.bid;

import kotlin.coroutines.Continuation;

/**
 * This uses the same suspend convention as prepare: the result comes back directly or through the
 * continuation.
 */
public interface BidSource {
    Object fetchBid(Continuation continuation);
}
