package io.cloudx.sdk.internal

import io.cloudx.sdk.AdError2
import io.cloudx.sdk.ErrorCode

internal data class ErrorImpl(
    override val code: ErrorCode,
    override val message: String,
    override val cause: Throwable?,
) : AdError2 {
    /**
     * Reads as code name, then code, then message, e.g. "<name> (<code>): timeout".
     */
    override val detail: String
        get() = "${code.name} (${code.code}): $message"

    override fun toString(): String = "CXError(code=$code, message=$message, cause=$cause)"
}
