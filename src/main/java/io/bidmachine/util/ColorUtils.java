/*
 * Color math on packed ARGB ints, done in normalized 0..1 channel space. Channels are extracted
 * with android.graphics.Color, divided by 255 and clamped, then combined by lerp, averaging or
 * distance, and packed back through composeColor. composeColor builds an ARGB color when an alpha
 * is given and an opaque RGB color when alpha is null. So each method's boolean flag decides
 * whether alpha takes part or the result comes out fully opaque.
 */
package io.bidmachine.util;

import android.graphics.Color;

public final class ColorUtils {

    public static final ColorUtils instance = new ColorUtils();

    /**
     * Divides by 255 and clamps to 0..1: 128 gives about 0.502, and an out-of-range 300 clamps to
     * 1.
     */
    public final float normalizeChannel(int channel) {
        return kotlin.ranges.RangesKt.coerceIn((float) channel / MAX_CHANNEL_VALUE, (float) 0.0, (float) 1.0);
    }

    public final int toChannelValue(float normalizedValue) {
        // Scales and rounds half up, so 0.5 becomes 127.5 + 0.5, which gives 128. Inputs are not
        // clamped, so 1.2 gives 306.
        return (int) (normalizedValue * MAX_CHANNEL_VALUE + 0.5f);
    }

    public final float getNormalizedAlpha(int color) {
        return normalizeChannel(getAlpha(color));
    }

    public final int getAlpha(int color) {
        return android.graphics.Color.alpha(color);
    }

    public final float getNormalizedBlue(int color) {
        return normalizeChannel(getBlue(color));
    }

    public final int getBlue(int color) {
        return android.graphics.Color.blue(color);
    }

    public final float getNormalizedGreen(int color) {
        return normalizeChannel(getGreen(color));
    }

    public final int getGreen(int color) {
        return android.graphics.Color.green(color);
    }

    public final float getNormalizedRed(int color) {
        return normalizeChannel(getRed(color));
    }

    public final int getRed(int color) {
        return android.graphics.Color.red(color);
    }

    /**
     * Bilinear blend: both rows are first mixed horizontally by horizontalFraction, then the two
     * row results are mixed by verticalFraction.
     */
    public final int blendColorPairs(
            int topLeft,
            int topRight,
            int bottomLeft,
            int bottomRight,
            float horizontalFraction,
            float verticalFraction,
            boolean includeAlpha
    ) {
        final int topColor = interpolateColor(topLeft, topRight, horizontalFraction, includeAlpha);
        final int bottomColor = interpolateColor(bottomLeft, bottomRight, horizontalFraction, includeAlpha);

        return interpolateColor(topColor, bottomColor, verticalFraction, includeAlpha);
    }

    /**
     * Averages every gridSize-th color starting at index 0. Alpha is averaged only when isABGR is
     * true; otherwise the result is opaque. A gridSize of zero or less throws
     * IllegalArgumentException before any color is read.
     */
    public final int averageColors(int[] colors, boolean isABGR, int gridSize) {
        final int componentCount = isABGR ? 4 : 3;
        final float[] averagedComponents = new float[componentCount];
        final int lastIndex = colors.length - 1;
        if (gridSize <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + gridSize + ".");
        }
        // Last index reached when stepping from 0 to lastIndex by gridSize
        final int lastSteppedIndex = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(0, lastIndex, gridSize);
        // For 10 colors and gridSize 3, lastSteppedIndex is 9, so indices 0, 3, 6 and 9 are summed
        // and colorCount ends at 4. For 8 colors the loop stops at 6 with a count of 3.
        long colorCount = 0L;

        if (lastSteppedIndex >= 0) {
            int index = 0;
            while (true) {
                final int pixelValue = colors[index];
                averagedComponents[0] += getNormalizedRed(pixelValue);
                averagedComponents[1] += getNormalizedGreen(pixelValue);
                averagedComponents[2] += getNormalizedBlue(pixelValue);
                if (componentCount > 3) {
                    averagedComponents[3] += getNormalizedAlpha(pixelValue);
                }
                colorCount++;
                // The check against lastSteppedIndex comes before index advances, so the loop
                // stops exactly on the last sampled element and index never passes the array end.
                if (index == lastSteppedIndex) {
                    break;
                }
                index += gridSize;
            }
        }

        // Index 3 exists only when alpha was averaged; a null here makes composeColor return an
        // opaque color.
        final Float alphaSum = kotlin.collections.ArraysKt.getOrNull(averagedComponents, 3);
        return composeColor(
                averagedComponents[0] / colorCount,
                averagedComponents[1] / colorCount,
                averagedComponents[2] / colorCount,
                alphaSum != null ? Float.valueOf(alphaSum.floatValue() / colorCount) : null
        );
    }

    /**
     * Each channel moves linearly from start to end: progress 0.5 from black to white gives about
     * 0.5 per channel, a mid gray. Alpha is interpolated only when isABGR is true.
     */
    public final int interpolateColor(int startColor, int endColor, float progress, boolean isABGR) {
        return composeColor(
                Interpolation.lerp(getNormalizedRed(startColor), getNormalizedRed(endColor), progress),
                Interpolation.lerp(getNormalizedGreen(startColor), getNormalizedGreen(endColor), progress),
                Interpolation.lerp(getNormalizedBlue(startColor), getNormalizedBlue(endColor), progress),
                isABGR ? Float.valueOf(Interpolation.lerp(getNormalizedAlpha(startColor), getNormalizedAlpha(endColor), progress)) : null
        );
    }

    /**
     * Euclidean distance in normalized RGB with alpha ignored. It ranges from 0 for equal colors
     * to about 1.732 between black and white.
     */
    public final float colorDistance(int color1, int color2) {
        final float deltaR = getNormalizedRed(color1) - getNormalizedRed(color2);
        final float deltaG = getNormalizedGreen(color1) - getNormalizedGreen(color2);
        final float deltaB = getNormalizedBlue(color1) - getNormalizedBlue(color2);

        return (float) Math.sqrt(deltaR * deltaR + deltaG * deltaG + deltaB * deltaB);
    }

    /**
     * Returns the largest normalized RGB channel, alpha excluded; pure red gives 1.
     */
    public final float getMaxChannel(int color) {
        return Math.max(getNormalizedRed(color), Math.max(getNormalizedGreen(color), getNormalizedBlue(color)));
    }

    public final int argb(float normalizedAlpha, float normalizedRed, float normalizedGreen, float normalizedBlue) {
        return android.graphics.Color.argb(
                normalizedAlpha,
                normalizedRed,
                normalizedGreen,
                normalizedBlue
        );
    }

    public final int composeColor(float normalizedRed, float normalizedGreen, float normalizedBlue, Float normalizedAlpha) {
        return normalizedAlpha != null
                ? argb(normalizedAlpha, normalizedRed, normalizedGreen, normalizedBlue)
                : rgb(normalizedRed, normalizedGreen, normalizedBlue);
    }

    public final int rgb(float normalizedRed, float normalizedGreen, float normalizedBlue) {
        return android.graphics.Color.rgb(
                normalizedRed,
                normalizedGreen,
                normalizedBlue
        );
    }

    private static final float MAX_CHANNEL_VALUE = 255.0f;

}
