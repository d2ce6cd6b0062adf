package io.bidmachine.rendering.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.bidmachine.util.Callback;

/**
 * Opens a URI with whichever activity views it. The callback, if any, gets true when one started.
 */
public class LinkOpener {

    public void open(Context context, Uri uri, Callback callback) {
        boolean opened;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            opened = true;
        } catch (Throwable t) {
            opened = false;
        }
        if (callback != null) {
            callback.execute(opened);
        }
    }
}
