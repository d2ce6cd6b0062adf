/*
 * Lazily creates one instance per provider with double-checked locking. get reads the volatile
 * field without locking and enters synchronizedGet only on a miss.
 */
package io.cloudx.sdk.internal.util;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public final class SingletonProvider<T> {

    public final Function1<Context, T> factory;

    public volatile T instance;

    public SingletonProvider(Function1<Context, T> factory) {
        this.factory = factory;
    }

    public final T get(Context context) {
        T obj = this.instance;
        return obj != null ? obj : synchronizedGet(context);
    }

    private final T synchronizedGet(Context context) {
        T obj;
        synchronized (this) {
            // Rechecking under the lock means two threads that miss at the same time still call
            // the factory once.
            obj = this.instance;
            if (obj == null) {
                // The factory receives the application Context, and later calls ignore their own
                // Context. A null result is not cached, so the next call runs the factory again.
                obj = this.factory.invoke(context.getApplicationContext());
                this.instance = obj;
            }
        }
        return obj;
    }
}
