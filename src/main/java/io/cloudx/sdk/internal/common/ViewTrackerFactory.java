/*
 * Creates the visibility tracker for a view, hiding the concrete class behind the
 * ViewVisibilityTracker interface.
 */
package io.cloudx.sdk.internal.common;

import android.view.View;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.StateFlow;

public abstract class ViewTrackerFactory {
    public static final ViewVisibilityTracker create(View view, CoroutineScope scope, StateFlow<Boolean> currentState) {
        // Passes the view, the coroutine scope and the current-state flow straight to the concrete
        // tracker.
        return new ViewVisibilityTracker2(view, scope, currentState);
    }
}
