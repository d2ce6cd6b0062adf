/*
 * Single-method contract for handing off a task to run.
 */
package io.bidmachine.utils.task;

public interface TaskExecutor {

    void execute(Runnable task);
}
