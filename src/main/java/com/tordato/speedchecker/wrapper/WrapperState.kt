/*
 * Holds the SDK's running flag and its pending session-timeout job.
 */
package com.tordato.speedchecker.wrapper

import kotlinx.coroutines.Job

data class WrapperState(
    val isSdkRunning: Boolean,
    val stopSessionJob: Job?,
)
