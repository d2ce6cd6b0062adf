/*
 * Kotlin suspend-style contract for reporting one impression's data, with the Continuation as the
 * callback.
 */
package io.cloudx.sdk.internal.ilrd;

import kotlin.coroutines.Continuation;

public interface RevenueReporter {
    Object reportImpression(String data, Continuation continuation);
}
