/*
 * Adapts the public Logger interface onto the internal singleton logger. Every call carries a
 * fixed tag, and each message can get an optional bracketed prefix.
 */
package io.cloudx.sdk.internal

import io.cloudx.sdk.Logger

internal class TaggedLogger(
    private val tag: String,
    private val prefix: String? = null,
) : Logger {

    /**
     * With prefix "Ads" and message "loaded", the result is "[Ads] loaded". A null prefix leaves
     * the message unchanged.
     */
    private fun formatMessage(message: String): String =
        prefix?.let { "[$it] $message" } ?: message

    override fun verbose(message: String, throwable: Throwable?) {
        // The fully qualified name is needed because the explicit import of io.cloudx.sdk.Logger
        // takes precedence over the same-package internal Logger.
        io.cloudx.sdk.internal.Logger.instance.verbose(tag, formatMessage(message), throwable)
    }

    override fun warn(message: String, throwable: Throwable?) {
        io.cloudx.sdk.internal.Logger.instance.warn(tag, formatMessage(message), throwable)
    }

    override fun info(message: String, throwable: Throwable?) {
        io.cloudx.sdk.internal.Logger.instance.info(tag, formatMessage(message), throwable)
    }

    override fun debug(message: String, throwable: Throwable?) {
        io.cloudx.sdk.internal.Logger.instance.debug(tag, formatMessage(message), throwable)
    }

    override fun error(message: String, throwable: Throwable?) {
        io.cloudx.sdk.internal.Logger.instance.error(tag, formatMessage(message), throwable)
    }
}
