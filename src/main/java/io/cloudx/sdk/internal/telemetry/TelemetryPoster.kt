/*
 * Sends a JSON body as a bearer-authenticated POST inside withIoContext and turns the outcome into
 * a Result. The request goes through executeWithRetry with an exponential policy. The status code
 * of the returned response picks either success or an error code. Exceptions are mapped to error
 * codes instead of escaping, except for cancellation.
 */
package io.cloudx.sdk.internal.telemetry

import android.content.Context
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.httpclient.addBearerAuth
import io.cloudx.sdk.internal.util.Result
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import io.cloudx.sdk.internal.util.withIoContext
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.jsonMediaType
import io.cloudx.sdk.internal.util.success
import io.cloudx.sdk.internal.util.failureWithMessage

internal class TelemetryPoster(
    context: Context,
    private val apiKey: String,
    private val httpClient: OkHttpClient = HttpClientFactory.INSTANCE.getNetworkClient(context),
) {

    suspend fun post(url: String, body: JSONObject): Result<Unit> {
        val request = Request.Builder()
            .url(url)
            .addBearerAuth(apiKey)
            .post(body.toString().toRequestBody(jsonMediaType))
            .build()

        val retryPolicy = RetryPolicy.Exponential(maxRetries = 3)

        return withIoContext {
            try {
                // use closes the response after its body has been read for the error message.
                executeWithRetry(httpClient, request, retryPolicy, null).use { response ->
                    val responseBody = response.body?.string().orEmpty()

                    // Branches are tried in order, so 429 matches before the 400..499 range. Only
                    // 200 and 204 count as success, so a 201, for example, reaches else and
                    // becomes NETWORK_ERROR.
                    when (response.code) {
                        200 -> success(Unit)
                        204 -> success(Unit)

                        429 -> failureWithMessage(
                            ErrorCode.TOO_MANY_REQUESTS,
                        )

                        in 400..499 -> failureWithMessage(
                            ErrorCode.CLIENT_ERROR,
                            "HTTP ${response.code}: $responseBody",
                        )

                        in 500..599 -> failureWithMessage(
                            ErrorCode.SERVER_ERROR,
                            "HTTP ${response.code}: $responseBody",
                        )

                        else -> failureWithMessage(
                            ErrorCode.NETWORK_ERROR,
                            "HTTP ${response.code}: $responseBody",
                        )
                    }
                }
            } catch (e: CancellationException) {
                // This is rethrown so that coroutine cancellation propagates instead of turning
                // into a Failure.
                throw e
            } catch (e: InterruptedIOException) {
                // InterruptedIOException, which covers socket timeouts, is a subclass of
                // IOException. It must be caught first so that it is reported as NETWORK_TIMEOUT.
                failureWithMessage(ErrorCode.NETWORK_TIMEOUT, e.message, e)
            } catch (e: IOException) {
                failureWithMessage(ErrorCode.NETWORK_ERROR, e.message, e)
            } catch (e: Exception) {
                failureWithMessage(ErrorCode.UNEXPECTED_ERROR, e.message, e)
            }
        }
    }
}
