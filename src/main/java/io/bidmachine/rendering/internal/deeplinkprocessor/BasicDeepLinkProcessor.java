/*
 * Reports true to the optional callback only when startActivity returns without throwing, and
 * false otherwise.
 */
package io.bidmachine.rendering.internal.deeplinkprocessor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.bidmachine.util.Callback;

/**
 * "intent:" links: the intent they describe is started.
 */
public class BasicDeepLinkProcessor implements DeepLinkProcessor {

    public static final String INTENT_SCHEME = "intent";

    @Override
    public boolean canProcess(Uri uri) {
        // The match ignores case. A URI without a scheme has a null scheme and is refused.
        return INTENT_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    @Override
    public void process(Context context, Uri uri, Callback callback) {
        boolean opened;
        try {
            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            // Adding BROWSABLE and clearing the component and selector limit the launch to
            // activities that accept browsable links, whatever target the URI names.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            opened = true;
        } catch (Throwable t) {
            opened = false;
        }
        if (callback != null) {
            callback.execute(opened);
        }
    }
}
