/*
 * Declares a source that suspends until it yields a bid as a String Result.
 */
package io.cloudx.sdk.internal.bid;

import io.cloudx.sdk.internal.util.Result;

import kotlin.coroutines.Continuation;

public interface BidSource {
    Object fetchBid(Continuation<? super Result<String>> continuation);
}
