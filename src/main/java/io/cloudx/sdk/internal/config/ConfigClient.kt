package io.cloudx.sdk.internal.config

import android.content.Context
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.httpclient.HttpTag
import io.cloudx.sdk.internal.httpclient.HttpUtils
import io.cloudx.sdk.internal.httpclient.RetryExecutor
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.testing.DebugConfig
import io.cloudx.sdk.internal.util.CoroutineRunners
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.Results
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The client can be injected, for example in tests; by default it comes from HttpClientFactory.
 */
internal class ConfigClient(
    context: Context,
    private val httpClient: OkHttpClient = HttpClientFactory.getDefaultClient(context),
) {

    /**
     * Read from DebugConfig on every access, so a changed URL applies to the next fetch.
     */
    val configUrl: String
        get() = DebugConfig.config.url

    suspend fun fetchConfig(
        authToken: String,
        configRequest: ConfigRequest,
    ): Result {

        val requestBody = DeviceInfoSerializer
            .toJson(configRequest)
            .toRequestBody(HttpUtils.jsonMediaType)

        // Bearer auth is added to the builder before tagging, so the tag and body go on the same
        // authorised request.
        val request = HttpUtils.addBearerAuth(
            Request.Builder()
                .url(configUrl),
            authToken
        )
            .tag(HttpTag::class.java, HttpTag.CONFIG)
            .post(requestBody)
            .build()

        // The network call and body read run on runOnDispatcherA rather than the caller's thread.
        return CoroutineRunners.runOnDispatcherA {

            // Starts empty so a response without a body still yields a string for parsing and
            // messages.
            var bodyString = ""

            return@runOnDispatcherA try {

                // use closes the response after the body is read; an OkHttp body can be consumed
                // only once.
                RetryExecutor.executeWithRetry(httpClient, request, RetryPolicy.Backoff(1), null).use { response ->
                    bodyString = response.body?.string() ?: ""

                    // A when takes the first match, so 429 must stay above the 400..499 range or
                    // it becomes a client error.
                    when (response.code) {
                        200 -> ConfigResponseParser.parse(bodyString)
                        204 -> HttpUtils.responseParser(response, bodyString)
                        429 -> Results.failureWithDefaults(
                            code = ErrorCode.rateLimited()
                        )

                        in 400..499 -> Results.failureWithDefaults(
                            code = ErrorCode.clientError(),
                            debugMessage = "HTTP ${response.code}: $bodyString"
                        )

                        in 500..599 -> Results.failureWithDefaults(
                            code = ErrorCode.serverError(),
                            debugMessage = "HTTP ${response.code}: $bodyString"
                        )

                        else -> Results.failureWithDefaults(
                            code = ErrorCode.ioError(),
                            debugMessage = "HTTP ${response.code}: $bodyString"
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation still propagates instead of turning into a
                // failure Result.
                throw e
            } catch (e: InterruptedIOException) {
                // InterruptedIOException extends IOException, so it must be caught first to report
                // timeouts as timeout.
                Results.failureWithMessage(
                    code = ErrorCode.timeout(),
                    message = e.message,
                    debugMessage = e
                )
            } catch (e: IOException) {
                Results.failureWithMessage(
                    code = ErrorCode.ioError(),
                    message = e.message,
                    debugMessage = e
                )
            } catch (e: Exception) {
                Results.failureWithMessage(
                    code = ErrorCode.unknown(),
                    message = e.message,
                    debugMessage = e
                )
            }
        }
    }
}
