/*
 * Maps each orientation to the ActivityInfo screen-orientation constant that
 * Activity.setRequestedOrientation accepts.
 */
package io.bidmachine.rendering.model;

import android.content.pm.ActivityInfo;

public enum Orientation {
    Portrait(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    Landscape(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    /**
     * Sensor lets the display rotate with how the device is held.
     */
    Sensor(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    public final int activityOrientation;

    Orientation(int activityOrientation) {
        this.activityOrientation = activityOrientation;
    }

    public int getActivityOrientation() {
        return activityOrientation;
    }
}
