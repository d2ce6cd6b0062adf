/*
 * Lets several viewability trackers act as one. Start and stop reach each tracker in list order,
 * with the same view for every start. An empty list does nothing.
 */
package io.bidmachine.rendering.measurer;

import android.view.View;

import java.util.List;

/**
 * Hands each call to every tracker.
 */
public class TrackerComposite implements ViewabilityTracker {

    public final List<ViewabilityTracker> trackers;

    public TrackerComposite(List<ViewabilityTracker> trackers) {
        this.trackers = trackers;
    }

    @Override
    public void startTracking(View view) {
        for (ViewabilityTracker tracker : trackers) {
            tracker.startTracking(view);
        }
    }

    @Override
    public void stopTracking() {
        for (ViewabilityTracker tracker : trackers) {
            tracker.stopTracking();
        }
    }
}
