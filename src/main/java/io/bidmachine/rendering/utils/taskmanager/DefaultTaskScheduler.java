package io.bidmachine.rendering.utils.taskmanager;

import io.bidmachine.utils.task.ScheduledTaskExecutor;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on ScheduledTaskExecutor's pool; a delayed task can be cancelled until it starts.
 */
public class DefaultTaskScheduler extends ScheduledTaskExecutor implements TaskScheduler {

    @Override
    public void executeDelayed(Runnable task, long delayMs) {
        try {
            futures.put(task, executor.schedule(new ScheduledRunnable(task), delayMs, TimeUnit.MILLISECONDS));
        } catch (Throwable t) {
            // Do nothing
        }
    }

    @Override
    public void cancel(Runnable task) {
        Future<?> future = removeFuture(task);
        if (future != null) {
            future.cancel(false);
        }
    }
}
