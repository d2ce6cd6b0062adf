/*
 * Checks that ScheduledTaskExecutor runs a scheduled task once its delay passes, never runs one
 * cancelled before its delay, and ends with its futures collection empty.
 */
package io.bidmachine.utils.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ScheduledTaskExecutorTest {

    @Test
    public void scheduledTaskRunsAndACancelledOneDoesNot() throws Exception {
        ScheduledTaskExecutor executor = new ScheduledTaskExecutor();
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger cancelledRuns = new AtomicInteger();
        CancellableTask cancelled = new CancellableTask() {
            @Override
            public void perform() {
                cancelledRuns.incrementAndGet();
            }
        };
        CancellableTask task = new CancellableTask() {
            @Override
            public void perform() {
                done.countDown();
            }
        };
        executor.schedule(cancelled, 50, TimeUnit.MILLISECONDS);
        // Cancelled 250 ms before the other task is due, so a cancel that did not take would have
        // let it run well before the latch counts down.
        executor.cancel(cancelled);
        executor.schedule(task, 300, TimeUnit.MILLISECONDS);
        assertTrue(done.await(2, TimeUnit.SECONDS));
        Thread.sleep(100);
        assertEquals(0, cancelledRuns.get());
        // Both the task that ran and the cancelled one must have left the futures collection.
        assertTrue(executor.futures.isEmpty());
    }
}
