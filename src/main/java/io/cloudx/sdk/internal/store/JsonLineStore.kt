package io.cloudx.sdk.internal.store

import java.io.File

/**
 * A [PendingEventStore] kept in a file, one event a line, so that it survives a process restart.
 * When more than [maxPendingSize] events are stored, the oldest are dropped.
 */
internal class JsonLineStore<T>(
    private val file: File,
    private val toJsonLine: (T) -> String,
    private val fromJsonLine: (String) -> T?,
    private val maxPendingSize: Int = DEFAULT_MAX_PENDING_SIZE,
) : PendingEventStore<T> {

    @Synchronized
    override fun add(event: T) {
        val lines = readLines() + toJsonLine(event).replace('\n', ' ')
        file.writeText(lines.takeLast(maxPendingSize).joinToString(separator = "\n", postfix = "\n"))
    }

    @Synchronized
    override fun takeAll(): List<T> {
        val lines = readLines()
        file.delete()
        // A line that no longer parses is dropped rather than kept forever.
        return lines.mapNotNull { runCatching { fromJsonLine(it) }.getOrNull() }
    }

    private fun readLines(): List<String> =
        if (file.exists()) file.readLines().filter { it.isNotBlank() } else emptyList()

    companion object {
        private const val DEFAULT_MAX_PENDING_SIZE = 500
    }
}
