/*
 * Java-callable wrappers that run a suspending block on the shared IO or main dispatcher from
 * CoroutineScopes. Each returns the block's result, or the suspension marker, through the given
 * Continuation.
 */
package io.cloudx.sdk.internal.util;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;

public abstract class CoroutineRunners {
    public static final Object withIoContext(Function2 block, Continuation continuation) {
        return BuildersKt.withContext(CoroutineScopes.INSTANCE.getIoDispatcher(), block, continuation);
    }

    public static final Object withMainContext(Function2 block, Continuation continuation) {
        return BuildersKt.withContext(CoroutineScopes.INSTANCE.getMainDispatcher(), block, continuation);
    }
}
