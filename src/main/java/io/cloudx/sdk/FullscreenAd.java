/*
 * Declares the contract for fullscreen ads: listeners, load, show and a readiness check.
 * FullscreenAdDefaults supplies the short show(Activity) form.
 */
package io.cloudx.sdk;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FullscreenAd extends Destroyable {
    void setListener(FullscreenListener listener);

    void setRevenueListener(RevenueListener listener);

    void load();

    void show(Activity activity);

    void show(@NotNull Activity activity, @Nullable String placement, @Nullable String customData);

    boolean isReady();

    // Default implementation of show(Activity).
    abstract class FullscreenAdDefaults {
        public static void showDefault(FullscreenAd fullscreenAd, Activity activity) {
            // Forwards with a null placement and null custom data.
            fullscreenAd.show(activity, null, null);
        }
    }
}
