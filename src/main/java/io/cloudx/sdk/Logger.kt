package io.cloudx.sdk

/**
 * A logger bound to one tag; the SDK's loggers come from the internal Logger hub's buildTagOnly.
 */
interface Logger {
    fun verbose(message: String, throwable: Throwable? = null)

    fun debug(message: String, throwable: Throwable? = null)

    fun info(message: String, throwable: Throwable? = null)

    fun warn(message: String, throwable: Throwable? = null)

    fun error(message: String, throwable: Throwable? = null)

    /** A plain log line goes out at info level. */
    fun log(message: String, throwable: Throwable? = null) = info(message, throwable)
}
