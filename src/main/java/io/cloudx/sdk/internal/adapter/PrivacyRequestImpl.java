/*
 * Immutable privacy request pairing the context and logger with the PrivacySettings passed to
 * AdapterFactory.createPrivacyRequest. Each getter returns a stored value, and the SDK version
 * comes from SdkVersion.
 */
package io.cloudx.sdk.internal.adapter;

import android.content.Context;

import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.PrivacyContext;
import io.cloudx.sdk.adapter.PrivacySettings;

final public class PrivacyRequestImpl implements PrivacyContext {
    private final Context context;
    /**
     * Kept by reference, so adapters read the settings object's current values, not a snapshot.
     */
    private final PrivacySettings settings;
    private final Logger logger;

    public PrivacyRequestImpl(Context context, PrivacySettings settings, Logger logger) {
        this.context = context;
        this.settings = settings;
        this.logger = logger;
    }

    public Logger getLogger() {
        return this.logger;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Same shared constant as the other request classes return.
     */
    public String getSdkVersion() {
        return SdkVersion.getVersion();
    }

    public PrivacySettings getSettings() {
        return this.settings;
    }
}
