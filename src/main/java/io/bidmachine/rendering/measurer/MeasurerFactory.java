package io.bidmachine.rendering.measurer;

import android.content.Context;

/**
 * Makes the measurer or tracker of one verification vendor; null when it has none.
 */
public interface MeasurerFactory {

    Measurer createMeasurer(Context context, String vendor, String parameters);

    ViewabilityTracker createTracker(Context context, String vendor, String parameters);
}
