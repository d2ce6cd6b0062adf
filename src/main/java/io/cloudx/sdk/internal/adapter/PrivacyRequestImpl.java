package io.cloudx.sdk.internal.adapter;

import android.content.Context;

import io.cloudx.sdk.Logger;
import io.cloudx.sdk.adapter.PrivacyContext;
import io.cloudx.sdk.adapter.PrivacySettings;

/**
 * Immutable holder pairing privacy settings with the context, logger and SDK version.
 */
final public class PrivacyRequestImpl implements PrivacyContext {
    private final Context context;
    private final PrivacySettings settings;
    private final Logger activityProvider;

    public PrivacyRequestImpl(Context context, PrivacySettings settings, Logger activityProvider) {
        this.context = context;
        this.settings = settings;
        this.activityProvider = activityProvider;
    }

    public Logger getActivityProvider() {
        return this.activityProvider;
    }

    public Context getContext() {
        return this.context;
    }

    public String getSdkVersion() {
        return SdkVersion.getVersion();
    }

    /**
     * Returned as passed; the settings' Boolean getters may yield null.
     */
    public PrivacySettings getSettings() {
        return this.settings;
    }
}
