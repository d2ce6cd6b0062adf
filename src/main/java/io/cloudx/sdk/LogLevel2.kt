package io.cloudx.sdk

/**
 * Log levels by rising priority; NONE is above every level, so a minimum of NONE passes nothing.
 */
enum class LogLevel2(val priority: Int) {
    VERBOSE(0),
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4),
    NONE(5),
}
