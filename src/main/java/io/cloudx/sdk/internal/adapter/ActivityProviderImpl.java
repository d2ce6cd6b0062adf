/*
 * Fixed ActivityProvider that returns the Activity given at construction on every call. It keeps a
 * strong reference to that Activity for as long as the provider lives.
 */
package io.cloudx.sdk.internal.adapter;

import android.app.Activity;

import io.cloudx.sdk.adapter.ActivityProvider;

public final class ActivityProviderImpl implements ActivityProvider {

    private final Activity activity;

    public ActivityProviderImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}
