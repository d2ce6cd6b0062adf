/*
 * Launches a URL in a Chrome Custom Tab with the page title shown, turning any launch failure into
 * a false result.
 */
package io.cloudx.sdk.internal.renderer;

import android.content.Context;
import android.net.Uri;

public abstract class CustomTabLauncher {

    public static final boolean openUrl(Context context, String url) {
        return launchCustomTab(context, url);
    }

    public static final boolean launchCustomTab(Context context, String url) {
        try {
            new androidx.browser.customtabs.CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(context, Uri.parse(url));
            return true;
        } catch (Exception unused) {
            return false;
        }
    }
}
