/*
 * Keeps the last activity passed to setActivity in a static weak reference, so every
 * ActivityHolder shares it and getActivity returns null once it is collected or was never set.
 */
package io.bidmachine.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class ActivityHolder {

    public static final ActivityHolder instance = new ActivityHolder();

    public static WeakReference<Activity> activityRef;

    public final void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public final Activity getActivity() {
        final WeakReference<Activity> reference = activityRef;
        return reference != null ? reference.get() : null;
    }
}
