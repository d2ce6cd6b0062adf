package io.cloudx.sdk.internal.common;

import io.cloudx.sdk.Destroyable;

import kotlinx.coroutines.flow.StateFlow;

/**
 * Since this is Destroyable, whoever creates a tracker is responsible for destroying it.
 */
public interface ViewVisibilityTracker extends Destroyable {
    /**
     * Returns a flow of the tracked view's visibility state.
     */
    StateFlow<Boolean> getVisibilityFlow();
}
