/*
 * Wraps an operation's outcome as Success with a value or Failure with an AdError; the top-level
 * helpers build failures from an ErrorCode with an optional message and cause.
 */
package io.cloudx.sdk.internal.util

import io.cloudx.sdk.AdError
import io.cloudx.sdk.ErrorCode

/**
 * The outcome of an SDK operation: a value, or the AdError that stopped it.
 */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()

    /**
     * Typed as Result<Nothing>, which covariance lets stand in for any Result<T>.
     */
    data class Failure(val error: AdError) : Result<Nothing>()

    fun isSuccess(): Boolean = this is Success

    fun getOrNull(): T? = (this as? Success)?.value

    fun errorOrNull(): AdError? = (this as? Failure)?.error

    /**
     * A failure becomes an IllegalStateException that carries the error's message and cause.
     */
    fun getOrThrow(): T = when (this) {
        is Success -> value
        is Failure -> throw IllegalStateException(error.message, error.cause)
    }
}

fun <T> success(value: T): Result<T> = Result.Success(value)

fun failure(error: AdError): Result<Nothing> = Result.Failure(error)

fun failureWithMessage(code: ErrorCode, message: String? = null, cause: Throwable? = null): Result<Nothing> =
    failure(io.cloudx.sdk.AdErrors.createWithDescription(code, message, cause))

fun ErrorCode.toFailure(message: String? = null, cause: Throwable? = null): Result<Nothing> =
    failureWithMessage(this, message, cause)
