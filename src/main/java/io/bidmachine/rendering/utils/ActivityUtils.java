package io.bidmachine.rendering.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;

import io.bidmachine.rendering.model.Orientation;
import io.bidmachine.util.ViewFacade;

public abstract class ActivityUtils {

    /**
     * From API 35 on, clears the padding of [viewToApplyInsets] and applies the system bar insets
     * to the window's decor view, or to [viewToApplyInsets] when the activity has no window.
     *
     * @param requestApplyInsets When true the view the insets were applied to requests a new apply insets
     */
    public static final void applyEdgeToEdgeInsets(Activity activity, View viewToApplyInsets, boolean requestApplyInsets) {
        // Before API 35 nothing changes, and the view keeps its padding.
        if (Build.VERSION.SDK_INT < 35) return;
        Window window = activity.getWindow();
        View itemToApplyInsets = window != null ? window.getDecorView() : null;
        if (itemToApplyInsets == null) {
            itemToApplyInsets = viewToApplyInsets;
        }
        // The padding is cleared whether the insets go to the decor view or to this view.
        viewToApplyInsets.setPadding(0, 0, 0, 0);
        ViewFacade.applySystemBarInsets(itemToApplyInsets);
        if (requestApplyInsets) {
            itemToApplyInsets.requestApplyInsets();
        }
    }

    public static final void setOrientation(Activity activity, Orientation orientation) {
        // A null orientation falls back to SCREEN_ORIENTATION_SENSOR, so the screen follows the
        // device rotation.
        activity.setRequestedOrientation(orientation != null ? orientation.getActivityOrientation() : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
