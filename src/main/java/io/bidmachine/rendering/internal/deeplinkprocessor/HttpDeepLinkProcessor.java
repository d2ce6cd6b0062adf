/*
 * Accepts http and https URIs. After UriProcessor normalizes the scheme, it hands them to
 * DeepLinkHandler.openLink with the caller's callback.
 */
package io.bidmachine.rendering.internal.deeplinkprocessor;

import android.content.Context;
import android.net.Uri;

import io.bidmachine.iab.mraid.MraidHandler;
import io.bidmachine.rendering.internal.UriProcessor;
import io.bidmachine.rendering.utils.DeepLinkHandler;
import io.bidmachine.util.Callback;

/**
 * Web links, opened in the browser once the UriProcessor has brought them to normal form.
 */
public class HttpDeepLinkProcessor implements DeepLinkProcessor {

    public final MraidHandler mraidHandler;
    public final UriProcessor uriProcessor;

    public HttpDeepLinkProcessor(MraidHandler mraidHandler, UriProcessor uriProcessor) {
        this.mraidHandler = mraidHandler;
        this.uriProcessor = uriProcessor;
    }

    public static boolean isHttp(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    @Override
    public boolean canProcess(Uri uri) {
        return isHttp(uri);
    }

    @Override
    public void process(Context context, Uri uri, Callback callback) {
        // Normalizing first turns "HTTPS" into "https" before the link is opened.
        DeepLinkHandler.openLink(context, uriProcessor.process(uri), callback);
    }
}
