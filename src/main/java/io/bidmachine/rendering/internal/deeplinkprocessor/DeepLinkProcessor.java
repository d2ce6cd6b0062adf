/*
 * Implementations accept URIs by scheme in canProcess() and open them in process().
 */
package io.bidmachine.rendering.internal.deeplinkprocessor;

import android.content.Context;
import android.net.Uri;

import io.bidmachine.rendering.utils.DeepLinkHandler;
import io.bidmachine.util.Callback;

/**
 * Opens the links it accepts; the callback gets the outcome.
 */
public interface DeepLinkProcessor {

    boolean canProcess(Uri uri);

    void process(Context context, Uri uri, Callback callback);

    /**
     * String entry point: DeepLinkHandler.parseUri turns the URL into a Uri, and process() runs
     * with it.
     */
    default void processUrl(Context context, String url, Callback callback) {
        process(context, DeepLinkHandler.parseUri(url), callback);
    }
}
