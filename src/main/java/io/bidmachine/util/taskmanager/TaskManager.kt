package io.bidmachine.util.taskmanager

/**
 * Runs tasks somewhere else and can take back one not yet run.
 */
interface TaskManager {

    /** True when the task was accepted. */
    fun execute(task: Runnable): Boolean

    fun cancel(task: Runnable)
}
