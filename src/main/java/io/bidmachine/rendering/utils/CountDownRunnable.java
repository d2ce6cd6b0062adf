package io.bidmachine.rendering.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs [task] once [run] has been called `betCount` times, and on every call after that.
 */
public class CountDownRunnable implements Runnable {
    public final Runnable task;
    public final AtomicInteger countdown;

    public CountDownRunnable(int betCount, Runnable task) {
        this.task = task;
        countdown = new AtomicInteger(betCount);
    }

    @Override
    public void run() {
        // With betCount 3, calls 1 and 2 are skipped and call 3 onward run the task. A betCount of
        // 1 or less runs the task on the first call.
        if (countdown.decrementAndGet() > 0) return;
        task.run();
    }
}
