/*
 * Contract for running tasks now or later, with cancellation.
 */
package io.bidmachine.rendering.utils.taskmanager;

public interface TaskScheduler {

    void execute(Runnable task);

    void executeDelayed(Runnable task, long delayMs);

    void cancel(Runnable task);
}
