/*
 * Starts the expand activity for an ExpandableView and parks the view in a static weak reference,
 * readable through getActivityRef until cleared. Because the reference is weak, it doesn't keep
 * the view alive.
 */
package io.bidmachine.rendering.ad.view;

import io.bidmachine.rendering.internal.IntentUtils;

import java.lang.ref.WeakReference;

public abstract class ExpandActivityLauncher {

    public static WeakReference<ExpandableView> activityRef;

    public static final void clearActivityRef() {
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = null;
    }

    public static final void resetActivityRef() {
        clearActivityRef();
    }

    public static final WeakReference<ExpandableView> getActivityRef() {
        return activityRef;
    }

    public static final void launchExpandActivity(ExpandableView expandableView) {
        try {
            // Stored before the activity is started; if starting throws, the reference stays set
            // while the view gets onExpandFailed.
            activityRef = new WeakReference<>(expandableView);
            expandableView.getContext().startActivity(IntentUtils.createActivityIntent(expandableView.getContext(), ExpandActivity.class));
        } catch (Throwable throwable) {
            // The view is told when the expand activity can't be started.
            expandableView.onExpandFailed();
        }
    }
}
