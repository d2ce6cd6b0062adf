/*
 * Immutable AdError built from a code, a message and an optional cause.
 */
package io.cloudx.sdk.internal

import io.cloudx.sdk.AdError
import io.cloudx.sdk.ErrorCode

internal data class ErrorImpl(
    private val errorCode: ErrorCode,
    private val errorMessage: String,
    private val errorCause: Throwable?,
) : AdError {
    override fun getCode(): ErrorCode = errorCode

    override fun getMessage(): String = errorMessage

    override fun getCause(): Throwable? = errorCause

    /**
     * Formats as the code's name, then its numeric code in parentheses, then the message after a
     * colon.
     */
    override fun getDetail(): String = "${errorCode.name} (${errorCode.code}): $errorMessage"

    override fun toString(): String = "CXError(code=$errorCode, message=$errorMessage, cause=$errorCause)"
}
