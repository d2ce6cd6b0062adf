/*
 * Runs perform only if the atomic cancel flag is clear when run starts, so another thread can
 * cancel a pending run; cancelling during perform doesn't stop it.
 */
package io.bidmachine.utils.task;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CancellableTask implements Runnable {

    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public boolean isCancelled() {
        return cancelled.get();
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled.set(cancelled);
    }

    @Override
    public void run() {
        if (isCancelled()) return;
        perform();
    }

    public abstract void perform();
}
