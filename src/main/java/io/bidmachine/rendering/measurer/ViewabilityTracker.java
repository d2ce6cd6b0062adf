package io.bidmachine.rendering.measurer;

import android.view.View;

/**
 * A viewability tracker of a video ad.
 */
public interface ViewabilityTracker {

    void startTracking(View view);

    void stopTracking();
}
