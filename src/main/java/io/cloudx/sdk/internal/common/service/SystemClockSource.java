/*
 * Backs Clock with the platform's wall clock and its time since boot.
 */
package io.cloudx.sdk.internal.common.service;

import android.os.SystemClock;

public final class SystemClockSource implements Clock {
    @Override
    public long currentTimeMillis() {
        // Wall time can jump when the user or network changes the clock.
        return System.currentTimeMillis();
    }

    @Override
    public long elapsedRealtime() {
        // Time since boot counts deep sleep and never goes backward, so it suits measuring
        // intervals.
        return SystemClock.elapsedRealtime();
    }
}
