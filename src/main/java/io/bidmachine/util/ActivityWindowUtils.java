/*
 * Static helpers that act on an activity's window: fullscreen mode, soft keyboard, keep-screen-on,
 * background color and finishing without a transition. Fullscreen calls pass from
 * setFullscreenWithDefaults to setFullscreen, which fetches the window, and then to
 * applyFullscreen, which uses the API 30 insets controller or the older window flags. Finishing
 * calls finish before disableActivityTransition so the zero animation replaces the transition that
 * finish starts. setWindowBackground goes through UtilsFacade and returns here to
 * setWindowBackgroundColor.
 */
package io.bidmachine.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import kotlin.Unit;

public abstract class ActivityWindowUtils {

    public static final void hideSystemUiAndKeyboard(Activity activity) {
        // Mask 1 forces fullscreen to true, so the false passed here is ignored and the status bar
        // is hidden.
        setFullscreenWithDefaults(activity, false, 1, null);
        hideKeyboard(activity);
    }

    public static final void setFullscreen(Activity activity, boolean fullscreen) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        applyFullscreen(window, fullscreen);
    }

    /**
     * With fullscreen false, API 30 and newer only set the swipe behavior and do not show the
     * bars. Older versions change nothing, because the visibility value stays 0.
     */
    public static final void applyFullscreen(Window window, boolean fullscreen) {
        if (Build.VERSION.SDK_INT >= 30) {
            final WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
            if (controller == null) {
                return;
            }
            controller.setSystemBarsBehavior(WindowInsetsController
                    .BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            if (fullscreen) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        } else {
            int uiVisibility = 0;
            if (fullscreen) {
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
                uiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (uiVisibility > 0) {
                window.getDecorView().setSystemUiVisibility(uiVisibility);
            }
        }
    }

    // Bit 0 of defaultsMask replaces fullscreen with its default value (true).
    public static void setFullscreenWithDefaults(Activity activity, boolean fullscreen, int defaultsMask, Object marker) {
        setFullscreen(activity, (defaultsMask & 1) != 0 ? true : fullscreen);
    }

    public static final void finishWithoutAnimation(Activity activity) {
        activity.finish();
        disableActivityTransition(activity);
    }

    /**
     * A null activity is ignored, and any throwable from finishing or from the transition override
     * is swallowed.
     */
    public static final void finishSafely(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            finishWithoutAnimation(activity);
        } catch (Throwable e) {
        }
    }

    /**
     * Returns null when no input method manager is available; otherwise returns what
     * hideSoftInputFromWindow reports.
     */
    public static final Boolean hideKeyboard(Activity activity) {
        final InputMethodManager inputMethodManager = CommonUtils.getInputMethodManager(activity);
        if (inputMethodManager == null) {
            return null;
        }
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View stands in; it is not attached to a window, so the token
        // passed is null.
        if (view == null) {
            view = new View(activity);
        }
        return inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static final void enableKeepScreenOn(Activity activity) {
        // The platform requires requestWindowFeature before content is added to the window, so
        // this must run before setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static final Unit setWindowBackground(Activity activity, int color) {
        return UtilsFacade.setWindowBackgroundColor(activity.getWindow(), color);
    }

    public static final void disableActivityTransition(Activity activity) {
        // On API 34 and newer, both open and close transitions are overridden with no animation.
        // If that throws, the older overridePendingTransition(0, 0) is used instead.
        if (Build.VERSION.SDK_INT >= 34) {
            try {
                activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, 0, 0, 0);
                activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0, 0);
                return;
            } catch (Throwable e) {
            }
        }
        try {
            activity.overridePendingTransition(0, 0);
        } catch (Throwable e) {
        }
    }

    public static final Unit setWindowBackgroundColor(Window window, int color) {
        if (window == null) {
            return null;
        }
        window.setBackgroundDrawable(new ColorDrawable(color));
        return Unit.INSTANCE;
    }
}
