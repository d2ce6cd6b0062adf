/*
 * Static entry points that forward to ActivityWindowUtils, plus one shared HandlerTaskManager that
 * runs submitted runnables.
 */
package io.bidmachine.util;

import android.app.Activity;
import android.view.Window;

import io.bidmachine.util.taskmanager.TaskManager;
import io.bidmachine.util.taskmanager.handler.HandlerTaskManager;

import kotlin.Unit;

public final class UtilsFacade {

    public static final UtilsFacade instance = new UtilsFacade();

    public static final void hideSystemUi(Activity activity) {
        ActivityWindowUtils.hideSystemUiAndKeyboard(activity);
    }

    public static final void finishActivity(Activity activity) {
        ActivityWindowUtils.finishWithoutAnimation(activity);
    }

    /**
     * Returns false for a null runnable without touching the task manager; otherwise returns what
     * TaskManager.execute reports.
     */
    public static final boolean executeRunnable(Runnable runnable) {
        return runnable != null && taskManager.execute(runnable);
    }

    public static final void enableKeepScreenOn(Activity activity) {
        ActivityWindowUtils.enableKeepScreenOn(activity);
    }

    public static final Unit setWindowBackgroundColor(Window window, int color) {
        return ActivityWindowUtils.setWindowBackgroundColor(window, color);
    }

    /**
     * A single instance shared by every executeRunnable call.
     */
    public static final TaskManager taskManager = new HandlerTaskManager();
}
