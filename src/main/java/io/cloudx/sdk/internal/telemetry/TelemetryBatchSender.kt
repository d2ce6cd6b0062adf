/*
 * Serializes a list of telemetry events into one JSON array and POSTs it with bearer
 * authentication, retrying with exponential backoff. sendBatch builds the request on the caller's
 * context, then runs the network call on the IO context. It turns every outcome, whether an HTTP
 * status or a thrown exception, into a Result instead of throwing, except for cancellation.
 */
package io.cloudx.sdk.internal.telemetry

import android.content.Context
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.util.CoroutineRunners
import io.cloudx.sdk.internal.util.Result
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import io.cloudx.sdk.internal.util.withIoContext
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.jsonMediaType
import io.cloudx.sdk.internal.httpclient.addBearerAuth
import io.cloudx.sdk.internal.util.success
import io.cloudx.sdk.internal.util.failureWithMessage

/**
 * Sends a batch of telemetry events to the remote endpoint.
 */
internal class TelemetryBatchSender(
    context: Context,
    private val apiKey: String,
    private val retryCount: Int = 3,
    private val timeoutMillis: Long = 1000L,
    private val httpClient: OkHttpClient = HttpClientFactory.INSTANCE.getNetworkClient(context),
) {
    suspend fun sendBatch(url: String, events: List<JSONObject>): Result<Unit> {
        // An empty list returns success at once and makes no request.
        if (events.isEmpty()) return success(Unit)

        val requestBuilder = Request.Builder()
            .url(url)
            .addBearerAuth(apiKey)

        val arr = JSONArray()
        for (event in events) {
            arr.put(event)
        }

        // All events go in one request body, so two events become a single array of two objects.
        val body = arr.toString()
        val request = requestBuilder.post(body.toRequestBody(jsonMediaType)).build()

        return withIoContext {
            try {
                // timeoutMillis bounds each call; retryCount caps the number of retries.
                executeWithRetry(
                    client = httpClient,
                    request = request,
                    retryPolicy = RetryPolicy.Exponential(maxRetries = retryCount),
                    timeoutMs = timeoutMillis,
                ).use { response ->
                    val raw = response.body?.string().orEmpty()
                    // The body is read before branching so error results can carry it, and use
                    // closes the response afterwards. Only 200 and 204 count as success, so a 201
                    // falls to the else branch as a network error. 429 is matched before the
                    // 400..499 range because when takes the first matching branch.
                    when (response.code) {
                        200 -> success(Unit)
                        204 -> success(Unit)
                        429 -> failureWithMessage(ErrorCode.tooManyRequests())
                        in 400..499 -> failureWithMessage(ErrorCode.clientError(), "HTTP ${response.code}: $raw")
                        in 500..599 -> failureWithMessage(ErrorCode.serverError(), "HTTP ${response.code}: $raw")
                        else -> failureWithMessage(ErrorCode.networkError(), "HTTP ${response.code}: $raw")
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that coroutine cancellation propagates instead of
                // being reported as a failed send.
                throw e
            } catch (e: InterruptedIOException) {
                // InterruptedIOException is a subclass of IOException, so it must be caught first
                // to be reported as a timeout.
                failureWithMessage(ErrorCode.timeout(), e.message, e)
            } catch (e: IOException) {
                failureWithMessage(ErrorCode.networkError(), e.message, e)
            } catch (e: Exception) {
                failureWithMessage(ErrorCode.unexpectedError(), e.message, e)
            }
        }
    }
}
