/*
 * Abstracts wall-clock and boot-relative time so callers can swap in another source.
 */
package io.cloudx.sdk.internal.common.service;

public interface Clock {
    long currentTimeMillis();

    long elapsedRealtime();
}
