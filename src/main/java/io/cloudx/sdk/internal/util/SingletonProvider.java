package io.cloudx.sdk.internal.util;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public final class SingletonProvider {

    public final Function1 factory;

    public volatile Object instance;

    public SingletonProvider(Function1 factory) {
        this.factory = factory;
    }

    public final Object get(Context context) {
        Object obj = this.instance;
        // The volatile read skips the lock once the instance exists. The recheck under the lock
        // stops two threads from both running the factory.
        return obj != null ? obj : synchronizedGet(context);
    }

    private final Object synchronizedGet(Context context) {
        Object obj;
        synchronized (this) {
            obj = this.instance;
            if (obj == null) {
                // The factory always receives the application context, never the caller's.
                obj = this.factory.invoke(context.getApplicationContext());
                this.instance = obj;
            }
        }
        return obj;
    }
}
