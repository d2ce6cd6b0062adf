package io.cloudx.sdk.internal.remotelog

import io.cloudx.sdk.LogLevel2

/**
 * Configuration data class for remote logging.
 *
 * @param minLevel Minimum log level to capture (filters out lower severity logs)
 * @param messageFilters List of message prefixes to match (empty = all messages)
 * @param durationSeconds Duration in seconds to capture logs (null = unlimited)
 * @param maxEntries Maximum number of log entries to capture (null = unlimited)
 */
internal data class RemoteLogConfig(
    val minLevel: LogLevel2,
    val messageFilters: List<String>,
    val durationSeconds: Long?,
    val maxEntries: Int?
)
