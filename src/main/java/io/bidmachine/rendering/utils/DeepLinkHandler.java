/*
 * A link string is first turned into a Uri by parseUri, which can add a scheme to bare strings,
 * before the processors are asked. The processor list is built once in the static initializer. The
 * scheme and HTTP processors share one MraidHandler, and the scheme processor holds the same
 * LinkOpener that openLink uses for the fallback. fetchUrl is separate from opening: it fires a
 * GET request carrying the SDK user agent, with no parser or callback, so nobody sees the
 * response.
 */
package io.bidmachine.rendering.utils;

import android.content.Context;
import android.net.Uri;

import io.bidmachine.iab.mraid.MraidHandler;
import io.bidmachine.rendering.RenderingSdk;
import io.bidmachine.rendering.internal.LinkOpener;
import io.bidmachine.rendering.internal.UriProcessor;
import io.bidmachine.rendering.internal.deeplinkprocessor.BasicDeepLinkProcessor;
import io.bidmachine.rendering.internal.deeplinkprocessor.DeepLinkProcessor;
import io.bidmachine.rendering.internal.deeplinkprocessor.HttpDeepLinkProcessor;
import io.bidmachine.rendering.internal.deeplinkprocessor.SchemeDeepLinkProcessor;
import io.bidmachine.util.Callback;
import io.bidmachine.util.Utils;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Opens links through the first deep link processor that accepts them, or directly otherwise.
 */
public final class DeepLinkHandler {

    public static final DeepLinkHandler INSTANCE = new DeepLinkHandler();
    public static final LinkOpener linkHandler = new LinkOpener();
    public static final DeepLinkProcessor schemeProcessor;
    public static final DeepLinkProcessor httpProcessor;
    public static final List<DeepLinkProcessor> processors;

    static {
        MraidHandler mraidHandler = new MraidHandler();
        UriProcessor uriProcessor = new UriProcessor();
        schemeProcessor = new SchemeDeepLinkProcessor(mraidHandler, linkHandler);
        httpProcessor = new HttpDeepLinkProcessor(mraidHandler, uriProcessor);
        // Order matters: the scheme processor is asked first, then the HTTP processor, then the
        // basic one. openUrl stops at the first processor whose canProcess accepts the Uri.
        processors = CollectionsKt.listOf(new DeepLinkProcessor[]{schemeProcessor, httpProcessor, new BasicDeepLinkProcessor()});
    }

    public static final void openLink(Context context, Uri uri, Callback callback) {
        linkHandler.open(context, uri, callback);
    }

    public static final void openSchemeLink(Context context, String url, Callback callback) {
        schemeProcessor.processUrl(context, url, callback);
    }

    public static final void openUrl(Context context, String url, Callback callback) {
        Uri uri = parseUri(url);

        for (DeepLinkProcessor processor : processors) {
            if (processor.canProcess(uri)) {
                processor.process(context, uri, callback);
                return;
            }
        }
        openLink(context, uri, callback);
    }

    /**
     * The Uri is rewritten only when the plain parse has no scheme and the string does not start
     * with a slash. The result of Utils.parseUriWithScheme is kept only if it gained a scheme or
     * became a path starting with a slash. Otherwise the plain parse is returned unchanged.
     */
    public static final Uri parseUri(String url) {
        Uri uri = Uri.parse(url);
        CharSequence scheme = uri.getScheme();
        if (scheme == null || scheme.length() == 0) {
            if (!StringsKt.startsWith(url, "/", false)) {
                Uri expandedUrlWithFakeScheme = Utils.parseUriWithScheme(url);
                if (expandedUrlWithFakeScheme != null) {
                    CharSequence fakeScheme = expandedUrlWithFakeScheme.getScheme();
                    if (fakeScheme != null && fakeScheme.length() > 0 || StringsKt.startsWith(expandedUrlWithFakeScheme.toString(), "/", false)) {
                        uri = expandedUrlWithFakeScheme;
                    }
                }
            }
        }
        return uri;
    }

    public static final void openHttpLink(Context context, String url, Callback callback) {
        httpProcessor.processUrl(context, url, callback);
    }

    public static final void fetchUrl(String url) {
        // A URL that normalizeUrl turns into null or an empty string sends no request at all.
        String baseUrl = Utils.normalizeUrl(url);
        if (baseUrl != null && !(baseUrl.length() == 0)) {
            // This runs on HttpRequest's default executor. Without a callback, both success and
            // failure are dropped silently.
            new HttpRequest.Builder(baseUrl, HttpRequest.HttpMethod.Get)
                    .setUserAgent(RenderingSdk.getUserAgent())
                    .execute();
        }
    }
}
