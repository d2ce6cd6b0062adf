/*
 * Returns a new system-backed Clock on each call.
 */
package io.cloudx.sdk.internal.common.service;

public abstract class ClockFactory {
    public static final Clock create() {
        return new SystemClockSource();
    }
}
