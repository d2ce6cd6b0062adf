/*
 * Runs plain tasks on a shared scheduled thread pool and schedules cancellable tasks after a
 * delay, keeping each scheduled task's future in a concurrent map keyed by the task. cancel first
 * sets the task's flag, so a run that is already starting still returns before perform, then
 * removes and cancels the future without interrupting. The ScheduledRunnable wrapper removes the
 * map entry just before running, so finished tasks don't stay in the map. Exceptions from
 * submission are caught and dropped, so callers get no signal when a task is rejected.
 */
package io.bidmachine.utils.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScheduledTaskExecutor implements TaskExecutor {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Uses one thread fewer than the CPU count, clamped to 2..4: 1 CPU gives max(2, min(0, 4)) =
     * 2, 4 CPUs give 3, 8 CPUs give 4.
     */
    public static final int POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    public final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(POOL_SIZE);
    public final Map<Runnable, Future<?>> futures = new ConcurrentHashMap<>();

    @Override
    public void execute(Runnable task) {
        try {
            executor.execute(task);
        } catch (Throwable t) {
            // Do nothing
        }
    }

    public void schedule(CancellableTask task, long timeDelay, TimeUnit unit) {
        try {
            // Clears the flag so a task cancelled earlier can be scheduled again.
            task.setCancelled(false);
            ScheduledFuture<?> future = executor.schedule(new ScheduledRunnable(task), timeDelay, unit);
            futures.put(task, future);
        } catch (Throwable e) {
            // Do nothing
        }

    }

    public void cancel(CancellableTask task) {
        try {
            task.setCancelled(true);
            Future<?> future = removeFuture(task);
            if (future != null) {
                // false lets a run already in progress finish; the cancel flag only stops runs
                // that haven't begun perform.
                future.cancel(false);
            }
        } catch (Throwable t) {
            // Do nothing
        }
    }

    public final Future<?> removeFuture(Runnable task) {
        try {
            return futures.remove(task);
        } catch (Throwable t) {
            return null;
        }
    }

    public class ScheduledRunnable implements Runnable {

        public final Runnable task;

        public ScheduledRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            removeFuture(task);
            task.run();
        }
    }
}
