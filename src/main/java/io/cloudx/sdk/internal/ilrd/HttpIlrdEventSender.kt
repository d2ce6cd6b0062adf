/*
 * Posts an impression-level revenue JSON payload to a fixed URL with bearer auth and turns the
 * outcome into a Result. The request is built once, then run on the IO context through
 * executeWithRetry with no retries and no timeout override. use closes the response after its body
 * is read. Status codes map to error codes, and thrown errors map to timeout, network or unknown
 * failures, while cancellation is rethrown.
 */
package io.cloudx.sdk.internal.ilrd

import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.httpclient.jsonMediaType
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.httpclient.addBearerAuth
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failureWithMessage
import io.cloudx.sdk.internal.util.success
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import io.cloudx.sdk.internal.util.withIoContext
import io.cloudx.sdk.internal.httpclient.executeWithRetry

internal class HttpIlrdEventSender(
    private val apiKey: String,
    private val url: String,
    private val httpClient: OkHttpClient,
) : RevenueReporter {
    override suspend fun reportImpression(json: String): Result<Unit> {
        val request = Request.Builder()
            .url(url)
            .addBearerAuth(apiKey)
            .post(json.toRequestBody(jsonMediaType))
            .build()

        return withIoContext {
            try {
                executeWithRetry(
                    client = httpClient,
                    request = request,
                    retryPolicy = RetryPolicy.NoRetryPolicy,
                    timeoutMs = null
                ).use { response ->
                    val responseBody = response.body?.string().orEmpty()

                    // 200 and 204 succeed. 429 is matched before the 4xx range, so it becomes
                    // rate-limited; other 4xx codes become bad request, and 5xx codes become
                    // server error. Anything else, for example 301, becomes network error. Every
                    // failure except 429 carries the status and body in its message.
                    when (response.code) {
                        200 -> success(Unit)

                        204 -> success(Unit)

                        // too many requests
                        429 -> failureWithMessage(ErrorCode.rateLimited())

                        // all other still similar to bad request
                        in 400..499 -> failureWithMessage(
                            ErrorCode.badRequest(),
                            message = "HTTP ${response.code}: $responseBody"
                        )

                        in 500..599 -> failureWithMessage(
                            ErrorCode.serverError(),
                            message = "HTTP ${response.code}: $responseBody"
                        )

                        else -> failureWithMessage(
                            ErrorCode.networkError(),
                            message = "HTTP ${response.code}: $responseBody"
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation propagates instead of being turned into a
                // failure Result.
                throw e
            } catch (e: InterruptedIOException) {
                // InterruptedIOException is a subclass of IOException, so it must be caught first
                // to be reported as a timeout rather than a network error.
                failureWithMessage(ErrorCode.timeout(), e.message, cause = e)
            } catch (e: IOException) {
                failureWithMessage(ErrorCode.networkError(), e.message, cause = e)
            } catch (e: Exception) {
                failureWithMessage(ErrorCode.unknownError(), e.message, cause = e)
            }
        }
    }
}
