package io.bidmachine.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

/**
 * URL helpers.
 */
public abstract class Utils {

    /**
     * A scheme-less address such as "example.com/page" read as an http URL.
     */
    public static Uri parseUriWithScheme(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse("http://" + url);
    }

    /**
     * The URL trimmed, or null when nothing is left.
     */
    public static String normalizeUrl(String url) {
        return url == null ? null : CommonUtils.nullIfEmpty(url.trim());
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }
}
