/*
 * An immutable width and height pair used in MraidController's size and resize callbacks.
 */
package io.bidmachine.iab.mraid;

/**
 * A size in pixels.
 */
public class ScreenSize {

    public final int width;
    public final int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
