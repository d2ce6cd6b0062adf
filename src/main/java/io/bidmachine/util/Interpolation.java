/*
 * Linear interpolation between two floats.
 */
package io.bidmachine.util;

public final class Interpolation {

    public static final Interpolation instance = new Interpolation();

    /**
     * Progress is not clamped: from 10 to 20, progress 0.25 gives 12.5 and 1.5 gives 25.
     */
    public static final float lerp(float start, float end, float progress) {
        return start + progress * (end - start);
    }
}
