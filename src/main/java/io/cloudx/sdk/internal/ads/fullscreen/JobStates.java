/*
 * Reports whether a coroutine Job is active, with a null Job counted as not running.
 */
package io.cloudx.sdk.internal.ads.fullscreen;

import kotlinx.coroutines.Job;

public abstract class JobStates {

    public static final boolean isJobRunning(Job job) {
        return isJobActive(job);
    }

    public static final boolean isJobActive(Job job) {
        // Checks for null first, so a Job that was never started reads as inactive rather than
        // throwing.
        return job != null && job.isActive();
    }
}
