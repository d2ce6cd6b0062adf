package io.cloudx.sdk.internal.common;

import android.view.View;

import kotlinx.coroutines.N;
import kotlinx.coroutines.flow.Q;

public abstract class ViewTrackerFactory {
    /**
     * Each call builds a separate tracker bound to the given view and scope.
     */
    public static final ViewVisibilityTracker create(View view, N scope, Q currentState) {
        return new ViewVisibilityTracker2(view, scope, currentState);
    }
}
