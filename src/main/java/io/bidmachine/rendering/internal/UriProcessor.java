package io.bidmachine.rendering.internal;

import android.net.Uri;

/**
 * Brings a link to its normal form before it is opened: the scheme in lower case.
 */
public class UriProcessor {

    public Uri process(Uri uri) {
        return uri.normalizeScheme();
    }
}
