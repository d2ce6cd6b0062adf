/*
 * Sends URIs that the MraidHandler can handle to it, and every other accepted URI to the
 * LinkOpener, both with the caller's callback.
 */
package io.bidmachine.rendering.internal.deeplinkprocessor;

import android.content.Context;
import android.net.Uri;

import io.bidmachine.iab.mraid.MraidHandler;
import io.bidmachine.rendering.internal.LinkOpener;
import io.bidmachine.util.Callback;

/**
 * App links with their own scheme (market:, tel:, myapp:) and mraid: commands.
 */
public class SchemeDeepLinkProcessor implements DeepLinkProcessor {

    public final MraidHandler mraidHandler;
    public final LinkOpener linkOpener;

    public SchemeDeepLinkProcessor(MraidHandler mraidHandler, LinkOpener linkOpener) {
        this.mraidHandler = mraidHandler;
        this.linkOpener = linkOpener;
    }

    @Override
    public boolean canProcess(Uri uri) {
        String scheme = uri.getScheme();
        return scheme != null && !scheme.isEmpty() && !HttpDeepLinkProcessor.isHttp(uri)
                && !BasicDeepLinkProcessor.INTENT_SCHEME.equalsIgnoreCase(scheme);
    }

    @Override
    public void process(Context context, Uri uri, Callback callback) {
        if (mraidHandler.canHandle(uri)) {
            mraidHandler.handle(uri, callback);
        } else {
            linkOpener.open(context, uri, callback);
        }
    }
}
