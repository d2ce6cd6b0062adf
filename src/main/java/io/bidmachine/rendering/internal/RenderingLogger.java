/*
 * Writes a debug message through Log2, and only while Log2 reports logging as enabled.
 */
package io.bidmachine.rendering.internal;

public abstract class RenderingLogger {

    public static void log(String message) {
        if (Log2.isEnabled()) {
            Log2.debugMessage(message);
        }
    }
}
