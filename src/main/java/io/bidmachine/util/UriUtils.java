/*
 * Parses strings into Uri objects, passing scheme-less absolute paths to FileUriUtils.toFileUri,
 * and rebuilds URIs without chosen query parameters.
 */
package io.bidmachine.util;

import android.net.Uri;

import java.util.Set;

public abstract class UriUtils {

    public static final Uri parseUri(String urlString) {
        try {
            Uri uri = Uri.parse(urlString);
            CharSequence scheme = uri.getScheme();
            // A scheme-less string starting with "/" is offered to FileUriUtils.toFileUri. Its result is used only
            // if it has a scheme or passes the same "/" test; otherwise the plain parse is kept.
            if (scheme == null || scheme.length() == 0) {
                if (kotlin.text.StringsKt.startsWith(urlString, "/", false)) {
                    Uri localFilePath = FileUriUtils.toFileUri(urlString);
                    if (localFilePath != null) {
                        CharSequence localFilePathScheme = localFilePath.getScheme();
                        if (localFilePathScheme != null && localFilePathScheme.length() > 0) {
                            uri = localFilePath;
                        } else if (kotlin.text.StringsKt.startsWith(localFilePath.toString(), "/", false)) {
                            uri = localFilePath;
                        }
                    }
                }
            }
            return uri;
        } catch (Throwable t) {
        }
        // Any throwable during parsing or file conversion ends up here and yields null.
        return null;
    }

    /**
     * With no names the same Uri is returned. Otherwise the query is rebuilt with the remaining
     * parameters in order of first appearance and with all their values, so "?a=1&b=2&a=3" without
     * "b" becomes "?a=1&a=3".
     */
    public static final Uri removeQueryParameters(Uri uri, String... names) {
        if (names.length == 0) {
            return uri;
        }
        Set selectedNames = kotlin.collections.ArraysKt.toSet(names);
        Uri.Builder newBuilder = uri.buildUpon().clearQuery();
        for (String parameterName : uri.getQueryParameterNames()) {
            if (!selectedNames.contains(parameterName)) {
                for (String parameterValue : uri.getQueryParameters(parameterName)) {
                    newBuilder.appendQueryParameter(parameterName, parameterValue);
                }
            }
        }
        return newBuilder.build();
    }
}
