/*
 * Sends one JSON event as an authenticated POST and turns every outcome into a Result, so callers
 * get a coded failure instead of an exception, except for coroutine cancellation. The request is
 * built once with the API key as bearer auth, run through executeWithRetry on the IO context, and
 * the response is closed after its body is read. Status codes are then sorted into success or an
 * error code.
 */
package io.cloudx.sdk.internal.telemetry

import android.content.Context
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.httpclient.addBearerAuth
import io.cloudx.sdk.internal.httpclient.jsonMediaType
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failureWithMessage
import io.cloudx.sdk.internal.util.success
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
    private val httpClient: OkHttpClient = HttpClientFactory.INSTANCE.getNetworkClient(context)
) {
    suspend fun postEvent(endpointUrl: String, event: JSONObject): Result<Unit> {
        val request = Request.Builder()
            .url(endpointUrl)
            .addBearerAuth(apiKey)
            .post(event.toString().toRequestBody(jsonMediaType))
            .build()

        // maxRetries of 3 is passed to executeWithRetry; timeoutMs is passed as null.
        val retryPolicy = RetryPolicy.Exponential(maxRetries = 3)

        return withIoContext {
            // Cancellation is caught first and rethrown because the final Exception catch would
            // otherwise swallow it. InterruptedIOException must come before IOException, since it
            // is a subclass and would otherwise be reported as a network error.
            try {
                val response = executeWithRetry(
                    client = httpClient,
                    request = request,
                    retryPolicy = retryPolicy,
                    timeoutMs = null
                )

                // The body is read in full so it can go into failure messages, and orEmpty turns a
                // missing body into "". The use block closes the response on every branch.
                response.use { r ->
                    val body = r.body?.string().orEmpty()

                    // The first matching branch wins, so 429 must sit above the 400..499 range. A
                    // 429 yields tooManyRequests with no message, while a 404 yields clientError
                    // with "HTTP 404: <body>". Only 200 and 204 succeed; a 201 or 302 falls to
                    // else and is reported as networkError.
                    when (r.code) {
                        200 -> success(Unit)
                        204 -> success(Unit)

                        429 -> failureWithMessage(ErrorCode.tooManyRequests())

                        in 400..499 -> failureWithMessage(
                            code = ErrorCode.clientError(),
                            message = "HTTP ${r.code}: $body"
                        )

                        in 500..599 -> failureWithMessage(
                            code = ErrorCode.serverError(),
                            message = "HTTP ${r.code}: $body"
                        )

                        else -> failureWithMessage(
                            code = ErrorCode.networkError(),
                            message = "HTTP ${r.code}: $body"
                        )
                    }
                }

            } catch (ce: CancellationException) {
                // MUST propagate cancellation to kill the job
                throw ce
            } catch (ste: InterruptedIOException) {
                // Timeouts, etc.
                failureWithMessage(ErrorCode.timeout(), ste.message, ste)
            } catch (ioe: IOException) {
                // Network-level error
                failureWithMessage(ErrorCode.networkError(), ioe.message, ioe)
            } catch (e: Exception) {
                failureWithMessage(ErrorCode.unexpectedError(), e.message, e)
            }
        }
    }
}
