/*
 * Sends a HEAD request to a fixed URL and returns the response headers as a name-to-value map
 * wrapped in a Result. The call runs on the IO context through executeWithRetry, and each HTTP
 * status or thrown exception is mapped onto an ErrorCode failure, so callers get a Result rather
 * than an exception, except for coroutine cancellation.
 */
package io.cloudx.sdk.internal.geo

import android.content.Context
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.httpclient.HttpTag
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failureWithMessage
import io.cloudx.sdk.internal.util.success
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request
import io.cloudx.sdk.internal.util.withIoContext

internal class GeoApi(
    context: Context,
    private val url: String,
    private val httpClient: OkHttpClient = HttpClientFactory.INSTANCE.getDefaultClient(context)
) {

    private val logger = Logger.buildTagOnly("GeoApi")

    suspend fun fetchGeoInfo(): Result<Map<String, String>> {
        // A HEAD request carries no response body, so the useful data is the headers.
        val request: Request = Request.Builder()
            .url(url)
            .tag(HttpTag::class.java, HttpTag.GEO)
            .head()
            .build()

        val retryPolicy = RetryPolicy.Constant(maxRetries = 1)

        return withIoContext {
            try {
                val response = executeWithRetry(httpClient, request, retryPolicy, null)
                response.use {
                    // The body is read only for error messages, and a null body becomes an empty
                    // string; use closes the response when the block ends.
                    val responseBody = it.body?.string() ?: ""
                    when (it.code) {
                        200 -> {
                            // associate keeps the last value for a repeated header name, so two
                            // headers named x-a with values 1 and 2 give x-a to 2.
                            val headersMap = it.headers.associate { header -> header.first to header.second }
                            if (headersMap.isNotEmpty()) {
                                success(headersMap)
                            } else {
                                logger.debug("No headers found in response")
                                failureWithMessage(code = ErrorCode.noFill(), message = "No headers found in response")
                            }
                        }

                        204 -> {
                            failureWithMessage(code = ErrorCode.unknownError(), message = "Unexpected status: ${it.code}")
                        }

                        // 429 must stay above the 400..499 range, because when takes the first
                        // matching branch; otherwise it would be reported as a bad request.
                        429 -> {
                            failureWithMessage(code = ErrorCode.rateLimited())
                        }

                        in 400..499 -> {
                            failureWithMessage(code = ErrorCode.badRequest(), message = "HTTP ${it.code}: $responseBody")
                        }

                        in 500..599 -> {
                            failureWithMessage(code = ErrorCode.serverError(), message = "HTTP ${it.code}: $responseBody")
                        }

                        else -> {
                            failureWithMessage(code = ErrorCode.httpError(), message = "HTTP ${it.code}: $responseBody")
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the generic Exception branch below cannot swallow it
                // and coroutine cancellation still propagates.
                throw e
            } catch (e: InterruptedIOException) {
                // InterruptedIOException, which covers socket timeouts, is a subclass of
                // IOException, so it has to be caught first to be reported as a timeout.
                failureWithMessage(code = ErrorCode.timeout(), message = e.message, cause = e)
            } catch (e: IOException) {
                failureWithMessage(code = ErrorCode.httpError(), message = e.message, cause = e)
            } catch (e: Exception) {
                failureWithMessage(code = ErrorCode.unknownError(), message = e.message, cause = e)
            }
        }
    }

}
