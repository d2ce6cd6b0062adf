package io.cloudx.sdk.internal.telemetry

import android.content.Context
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.httpclient.addBearerAuth
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.jsonMediaType
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failure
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
 * HTTP sender for telemetry events.
 * Handles sending telemetry data with bearer token auth.
 */
internal class TelemetryHttpSender(
    context: Context,
    private val url: String,
    private val httpClient: OkHttpClient = HttpClientFactory.INSTANCE.getNetworkClient(context)
) {

    /**
     * Sends telemetry data to the specified endpoint with automatic retry.
     * @param endpoint The full URL to send telemetry to
     * @param payload JSON payload to send
     * @return Result with success/failure and error code
     */
    suspend fun send(
        endpoint: String,
        payload: JSONObject
    ): Result<Unit> {

        val request = Request.Builder()
            .url(endpoint)
            .addBearerAuth(url)
            .post(payload.toString().toRequestBody(jsonMediaType))
            .build()

        // Retries happen inside executeWithRetry under this policy, with at most 3 retries after the
        // first attempt.
        val policy = RetryPolicy.Exponential(maxRetries = 3)

        return withIoContext {
            // Catch order matters. InterruptedIOException is a subclass of IOException, so it must
            // come first for timeouts to map to timeout() rather than networkError().
            try {
                // The use block closes the response on every path. The body is read once up front
                // so error branches can include it in their message.
                executeWithRetry(httpClient, request, policy, null).use { response ->
                    val body = response.body?.string().orEmpty()
                    // The 429 check must stay above the 400..499 range, or rate limiting would be
                    // reported as a client error. Only 200 and 204 count as success; other 2xx and
                    // all 3xx codes fall to the else branch.
                    when {
                        response.code == 200 -> {
                            success(Unit)
                        }

                        response.code == 204 -> {
                            // No Content
                            success(Unit)
                        }

                        response.code == 429 -> {
                            // Rate limited
                            failureWithMessage(ErrorCode.rateLimited())
                        }

                        response.code in 400..499 -> {
                            // Bad request
                            failureWithMessage(ErrorCode.clientError(), "HTTP ${response.code}: $body")
                        }

                        response.code in 500..599 -> {
                            // Server error
                            failureWithMessage(ErrorCode.serverError(), "HTTP ${response.code}: $body")
                        }

                        else -> {
                            failureWithMessage(ErrorCode.networkError(), "HTTP ${response.code}: $body")
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation propagates instead of being turned into
                // a failure result by the generic Exception catch.
                throw e
            } catch (e: InterruptedIOException) {
                // Timeout
                failureWithMessage(ErrorCode.timeout(), e.message, e)
            } catch (e: IOException) {
                // Network error
                failureWithMessage(ErrorCode.networkError(), e.message, e)
            } catch (e: Exception) {
                // Unknown
                failureWithMessage(ErrorCode.unknownError(), e.message, e)
            }
        }
    }
}
