/*
 * Runs an OkHttp request on the IO context with retries driven by a RetryPolicy. Each attempt
 * executes synchronously through the Firebase Performance wrapper, with an optional per-call
 * timeout. A 5xx, 429 or 408 response, or a non-interrupt IOException, leads to a delay and
 * another attempt. The delay comes from Retry-After when present, otherwise from the policy.
 */
package io.cloudx.sdk.internal.httpclient

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.cloudx.sdk.internal.Logger
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random
import io.cloudx.sdk.internal.util.withIoContext

private val log = Logger.buildTagOnly("HttpRetry")

private fun executeSync(
    client: OkHttpClient,
    request: Request,
    timeoutMs: Long?
): Response {
    val call = client.newCall(request)

    // A null timeoutMs leaves the client's configured call timeout in place.
    timeoutMs?.let { timeout ->
        call.timeout().timeout(timeout, TimeUnit.MILLISECONDS)
    }

    return FirebasePerfOkHttpClient.execute(call)
}

/**
 * Executes an HTTP request, retrying according to the given policy.
 */
internal suspend fun executeWithRetry(
    client: OkHttpClient,
    request: Request,
    retryPolicy: RetryPolicy,
    timeoutMs: Long?
): Response = withIoContext {
    var lastException: IOException? = null

    // For example, Constant(maxRetries = 2) gives indices 0..2, and only index 2 counts as the
    // last attempt.
    repeat(retryPolicy.attempts()) { attempt ->
        val isLastAttempt = attempt == retryPolicy.attempts() - 1

        try {
            val response = executeSync(client, request, timeoutMs)

            // On the last attempt, a retryable status is returned to the caller rather than
            // thrown.
            if (response.code.shouldRetryStatus() && !isLastAttempt) {
                val status = response.code
                val retryAfter = response.retryAfter()
                // The discarded response is closed before waiting so its connection is released.
                response.close()
                retryPolicy.delayBeforeRetry(attempt, status, retryAfter)
            } else {
                return@withIoContext response
            }
        } catch (e: InterruptedIOException) {
            throw e
        } catch (e: IOException) {
            lastException = e
            if (!isLastAttempt) {
                retryPolicy.delayBeforeRetry(attempt)
            }
        }
    }

    if (retryPolicy.attempts() > 1) {
        log.warn("Request failed after ${retryPolicy.attempts()} attempts")
    }
    // Reached only when the last attempt threw an IOException, so lastException is set here.
    throw lastException!!
}

private fun Response.retryAfter(): Long? {
    val retryAfterHeader = header("Retry-After") ?: return null
    // For example, "5" becomes 5000 ms and "60" is capped to 30000 ms. A date-form value fails
    // toLongOrNull and is ignored.
    val seconds = retryAfterHeader.toLongOrNull()
        ?.times(1000)
        ?.coerceAtMost(30_000L)

    if (seconds != null) {
        log.debug("Using Retry-After header: ${retryAfterHeader}s")
        return seconds
    } else {
        log.debug("Ignoring unparseable Retry-After: $retryAfterHeader")
        return null
    }
}

private fun Int.shouldRetryStatus(): Boolean =
    this in 500..599 || this == 429 || this == 408

// A server-provided Retry-After value takes precedence over the policy's delay.
private fun RetryPolicy.retryDelayMs(
    attemptIndex: Int,
    retryAfterMs: Long?
): Long {
    if (retryAfterMs != null) return retryAfterMs

    return when (this) {
        is RetryPolicy.NoRetryPolicy -> 0L

        is RetryPolicy.Constant -> {
            // Random.nextLong needs a positive bound, so zero randomization skips jitter.
            val jitter = if (randomizationMs > 0) Random.nextLong(randomizationMs) else 0L
            delayMs + jitter
        }

        is RetryPolicy.Exponential -> {
            // For example, with baseDelayMs 1000 and attemptIndex 2, the delay is 4000 ms, capped
            // at maxDelayMs. Jitter then adds 0 to 400 ms, giving 4000 to 4400 ms.
            val exponentialDelay = baseDelayMs * 2.0.pow(attemptIndex).toLong()
            val cappedDelay = min(exponentialDelay, maxDelayMs)
            val jitter = Random.nextLong(cappedDelay / 10 + 1)
            cappedDelay + jitter
        }
    }
}

private suspend fun RetryPolicy.delayBeforeRetry(
    attemptIndex: Int,
    status: Int? = null,
    retryAfterMs: Long? = null
) {
    val delayDuration = retryDelayMs(attemptIndex, retryAfterMs)

    val statusDesc = if (status != null) "HTTP $status" else "error"
    // attemptIndex + 2 is the 1-based number of the attempt about to run.
    log.debug("Attempt ${attemptIndex + 2}/${attempts()} after $statusDesc, waiting ${delayDuration}ms")

    delay(delayDuration)
}
