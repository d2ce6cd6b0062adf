/*
 * Static helpers that send runnables to one shared DefaultTaskScheduler for immediate or delayed
 * execution, or cancel them there. postResult hands a callback's result to
 * UtilsFacade.executeRunnable. visibilityName maps View visibility constants to readable names and
 * returns "unknown" for any other value.
 */
package io.bidmachine.rendering.utils;

import android.view.View;

import io.bidmachine.rendering.utils.taskmanager.DefaultTaskScheduler;
import io.bidmachine.rendering.utils.taskmanager.TaskScheduler;
import io.bidmachine.util.Callback;
import io.bidmachine.util.SafeRunnable;
import io.bidmachine.util.UtilsFacade;

public abstract class TaskRunner {
    public static final TaskScheduler DEFAULT_RUNNER = new DefaultTaskScheduler();

    public static String visibilityName(int value) {
        if (value == View.VISIBLE) return "VISIBLE";
        if (value == View.INVISIBLE) return "INVISIBLE";
        if (value == View.GONE) return "GONE";
        return "unknown";
    }

    public static void cancelTask(Runnable task) {
        DEFAULT_RUNNER.cancel(task);
    }

    public static void executeTask(Runnable task) {
        DEFAULT_RUNNER.execute(task);
    }

    public static void executeDelayed(Runnable task, long delay) {
        DEFAULT_RUNNER.executeDelayed(task, delay);
    }

    public static void postResult(Object result, Callback callback) {
        // With a null callback nothing is scheduled. Otherwise the result is delivered later by
        // deliverResult, wrapped as a SafeRunnable.
        if (callback == null) return;
        UtilsFacade.executeRunnable((SafeRunnable) () -> deliverResult(callback, result));
    }

    public static void deliverResult(Callback callback, Object result) {
        callback.execute(result);
    }
}
