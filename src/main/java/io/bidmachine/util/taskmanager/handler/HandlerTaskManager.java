/*
 * Posts tasks to a main-looper handler; cancel removes any posts of that task not yet run.
 */
package io.bidmachine.util.taskmanager.handler;

import android.os.Handler;
import android.os.Looper;

import io.bidmachine.util.taskmanager.TaskManager;

/**
 * Runs tasks on the main thread.
 */
public class HandlerTaskManager implements TaskManager {

    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public boolean execute(Runnable task) {
        // Returns false when the main looper is quitting.
        return handler.post(task);
    }

    @Override
    public void cancel(Runnable task) {
        handler.removeCallbacks(task);
    }
}
