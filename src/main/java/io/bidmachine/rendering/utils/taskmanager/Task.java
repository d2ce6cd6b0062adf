package io.bidmachine.rendering.utils.taskmanager;

import io.bidmachine.util.SafeRunnable;

/**
 * A unit of work for a task manager; a throw from runTask is swallowed.
 */
public abstract class Task implements SafeRunnable {

    @Override
    public void onRun() {
        runTask();
    }

    public abstract void runTask();
}
