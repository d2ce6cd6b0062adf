/*
 * Opens a URL in a Custom Tab using the stored Context and reports whether the launch succeeded.
 */
package io.cloudx.sdk.internal.renderer;

import android.content.Context;

public final class ContextUrlHandler implements UrlHandler {
    public final Context context;

    public ContextUrlHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean invoke(String url) {
        return CustomTabLauncher.openUrl(context, url);
    }
}
