/*
 * Immutable init request that stores the context, init extras, test-mode flag, callback and logger
 * passed in, as produced by AdapterFactory.createInitRequest. The getters return each value
 * unchanged, and the SDK version comes from SdkVersion.
 */
package io.cloudx.sdk.internal.adapter;

import android.content.Context;
import android.os.Bundle;

import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.InitCallback;
import io.cloudx.sdk.adapter.InitRequest;

public final class InitRequestImpl implements InitRequest {
    private final Context context;
    private final Bundle extras;
    /**
     * Primitive flag, so it is never null; it is fixed at construction and returned by isTestMode.
     */
    private final boolean testMode;
    private final InitCallback callback;
    private final Logger logger;

    public InitRequestImpl(
            Context context,
            Bundle extras,
            boolean testMode,
            InitCallback callback,
            Logger logger
    ) {
        this.context = context;
        this.extras = extras;
        this.testMode = testMode;
        this.callback = callback;
        this.logger = logger;
    }

    /**
     * Returns the callback as passed in; nothing here guards against null.
     */
    public InitCallback getInitCallback() {
        return this.callback;
    }

    /**
     * Returns the constructor's extras Bundle under the InitRequest accessor name; the Bundle is
     * shared, not copied.
     */
    public Bundle getInitExtras() {
        return this.extras;
    }

    public Logger getLogger() {
        return this.logger;
    }

    public boolean isTestMode() {
        return this.testMode;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Same constant that every request class here returns.
     */
    public String getSdkVersion() {
        return SdkVersion.getVersion();
    }
}
