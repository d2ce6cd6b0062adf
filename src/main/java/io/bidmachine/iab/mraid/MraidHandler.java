package io.bidmachine.iab.mraid;

import android.net.Uri;

import io.bidmachine.util.Callback;

/**
 * Handles "mraid:" links, whose host names a command (mraid://close, mraid://expand); the
 * callback gets the command name.
 */
public class MraidHandler {

    public static final String SCHEME = "mraid";

    public boolean canHandle(Uri uri) {
        return uri != null && SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    public void handle(Uri uri, Callback callback) {
        if (callback != null) {
            callback.execute(uri.getHost());
        }
    }
}
