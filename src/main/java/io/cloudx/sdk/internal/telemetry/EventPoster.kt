package io.cloudx.sdk.internal.telemetry

import android.content.Context
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.httpclient.RetryExecutor
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.httpclient.addBearerAuth
import io.cloudx.sdk.internal.httpclient.jsonMediaType
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.Results
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import io.cloudx.sdk.internal.util.withIoContext

/**
 * Posts telemetry events directly over the provided [httpClient]
 */
internal class EventPoster(
    context: Context,
    private val apiKey: String,
    private val httpClient: OkHttpClient = HttpClientFactory.getNetworkClient(context)
) {
    /**
     * Returns a Result for every outcome and does not throw, except to rethrow cancellation.
     */
    suspend fun postEvent(endpointUrl: String, event: JSONObject): Result {
        val request = Request.Builder()
            .url(endpointUrl)
            .let { builder ->
                addBearerAuth(builder, apiKey)
            }
            .post(event.toString().toRequestBody(jsonMediaType))
            .build()

        // Retrying is delegated to RetryExecutor, so the status handled below is the final
        // response after those retries.
        val retryPolicy = RetryPolicy.ExponentialRetryPolicy(maxRetries = 3)

        return withIoContext {
            // Catch order matters: cancellation is rethrown first so the coroutine stops, and
            // InterruptedIOException is an IOException subclass, so it must come before
            // IOException to be reported as a timeout.
            try {
                val response = RetryExecutor.executeWithRetry(
                    httpClient = httpClient,
                    request = request,
                    retryPolicy = retryPolicy,
                    null
                )

                // Closes the response even if reading the body throws; a null body becomes an
                // empty string in the error detail.
                response.use { r ->
                    val body = r.body?.string().orEmpty()

                    // The first matching branch wins, so 429 must stay above the 400..499 range.
                    // Only 200 and 204 are success; any other code, including other 2xx and 3xx,
                    // falls to the else branch.
                    when (r.code) {
                        200 -> Results.success(Unit)
                        204 -> Results.success(Unit)

                        429 -> Results.failureWithMessage(ErrorCode.tooManyRequests())

                        in 400..499 -> Results.failureWithMessage(
                            errorCode = ErrorCode.clientError(),
                            detailedError = "HTTP ${r.code}: $body"
                        )

                        in 500..599 -> Results.failureWithMessage(
                            errorCode = ErrorCode.serverError(),
                            detailedError = "HTTP ${r.code}: $body"
                        )

                        else -> Results.failureWithMessage(
                            errorCode = ErrorCode.networkError(),
                            detailedError = "HTTP ${r.code}: $body"
                        )
                    }
                }

            } catch (ce: CancellationException) {
                // MUST propagate cancellation to kill the job
                throw ce
            } catch (ste: InterruptedIOException) {
                // Timeouts, etc.
                Results.failureWithMessage(ErrorCode.timeout(), ste.message, ste)
            } catch (ioe: IOException) {
                // Network-level error
                Results.failureWithMessage(ErrorCode.networkError(), ioe.message, ioe)
            } catch (e: Exception) {
                Results.failureWithMessage(ErrorCode.unexpectedError(), e.message, e)
            }
        }
    }
}
