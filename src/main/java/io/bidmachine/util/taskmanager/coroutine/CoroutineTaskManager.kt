/*
 * Runs each task as a lazily started coroutine on the IO dispatcher. Each job is kept under its
 * task so cancel can find it, and the job removes its own entry when it finishes.
 */
package io.bidmachine.util.taskmanager.coroutine

import io.bidmachine.util.taskmanager.TaskManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs each task in its own coroutine on the IO dispatcher.
 */
class CoroutineTaskManager : TaskManager {

    /**
     * SupervisorJob keeps one failing task from cancelling the scope's other tasks.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val jobs = ConcurrentHashMap<Runnable, Job>()

    override fun execute(task: Runnable): Boolean {
        // A lazy start puts the job in jobs before the task can run and remove itself in finally.
        // Otherwise a quick task could finish before the put and leave a stale entry.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                task.run()
            } finally {
                jobs.remove(task)
            }
        }
        // Running the same Runnable twice keeps only the latest job.
        jobs[task] = job
        return job.start()
    }

    override fun cancel(task: Runnable) {
        jobs.remove(task)?.cancel()
    }
}
