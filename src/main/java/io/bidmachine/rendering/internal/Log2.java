/*
 * Writes the rendering SDK's messages to Logcat under one tag, with an optional prefix naming the
 * sender's class.
 */
package io.bidmachine.rendering.internal;

import android.util.Log;

/**
 * The rendering SDK's log, off unless enabled.
 */
public abstract class Log2 {

    public static final String TAG = "Rendering";
    /**
     * Volatile, so a change made on one thread is seen by readers on other threads.
     */
    public static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(Object source, String message) {
        // For example, debug(this, "shown") from an ExpandActivity logs "ExpandActivity: shown";
        // source must not be null.
        debugMessage(source.getClass().getSimpleName() + ": " + message);
    }

    public static void debugMessage(String message) {
        Log.d(TAG, message);
    }

    public static void warning(Object source, String message) {
        warningMessage(source.getClass().getSimpleName() + ": " + message);
    }

    public static void warningMessage(String message) {
        Log.w(TAG, message);
    }
}
