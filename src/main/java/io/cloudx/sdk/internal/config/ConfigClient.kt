/*
 * Fetches the remote SDK config by POSTing a serialized ConfigRequest to a URL taken from
 * DebugConfig and turning the HTTP outcome into a Result. The request is built on the caller's
 * coroutine, and the send, body read and parsing happen inside withIoContext. Each status code and
 * each thrown exception maps to one ErrorCode, so callers get a Result.Failure for these cases
 * rather than an exception. Cancellation is the exception that is rethrown instead.
 */
package io.cloudx.sdk.internal.config

import android.content.Context
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.httpclient.HttpTag
import io.cloudx.sdk.internal.httpclient.addBearerAuth
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.jsonMediaType
import io.cloudx.sdk.internal.httpclient.responseParser
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.testing.DebugConfig
import io.cloudx.sdk.internal.util.CoroutineRunners
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failureWithMessage
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import io.cloudx.sdk.internal.util.withIoContext

/**
 * The OkHttpClient can be passed in, which lets a caller replace the default client that
 * HttpClientFactory builds from the context.
 */
internal class ConfigClient(
    context: Context,
    private val httpClient: OkHttpClient = HttpClientFactory.INSTANCE.getDefaultClient(context),
) {

    /**
     * The getter has no backing field, so it reads DebugConfig.config.baseUrl again on each call,
     * and each fetch uses whatever base URL is current at that moment.
     */
    val configUrl: String
        get() = DebugConfig.config.baseUrl

    suspend fun fetchConfig(
        authToken: String,
        configRequest: ConfigRequest,
    ): Result<Config> {

        // The body is built from DeviceInfoSerializer's JSON output for the request and is sent
        // with jsonMediaType as its content type.
        val requestBody = DeviceInfoSerializer
            .toJson(configRequest)
            .toRequestBody(jsonMediaType)

        // The HttpTag.CONFIG tag is stored under the HttpTag class key, so code that handles the
        // request can look it up by that type.
        val request = Request.Builder()
            .url(configUrl)
            .addBearerAuth(authToken)
            .tag(HttpTag::class.java, HttpTag.CONFIG)
            .post(requestBody)
            .build()

        // The network call and body read run on withIoContext rather than the caller's thread.
        return withIoContext {

            // The body starts as an empty string so it has a value even when the response has no
            // body.
            var bodyString = ""

            return@withIoContext try {

                // use closes the response after the when block has built the Result, including
                // when parsing throws.
                executeWithRetry(httpClient, request, RetryPolicy.Exponential(1), null).use { response ->
                    bodyString = response.body?.string() ?: ""

                    // A when block takes its first matching branch, so 429 is handled as
                    // rateLimited before the wider 400..499 range would turn it into clientError.
                    when (response.code) {
                        200 -> ConfigResponseParser.parse(bodyString)
                        // On 204 the response and the body string, which is often empty, go to
                        // responseParser instead of ConfigResponseParser.
                        204 -> responseParser(response, bodyString)
                        429 -> failureWithMessage(
                            code = ErrorCode.rateLimited()
                        )

                        in 400..499 -> failureWithMessage(
                            code = ErrorCode.clientError(),
                            message = "HTTP ${response.code}: $bodyString"
                        )

                        in 500..599 -> failureWithMessage(
                            code = ErrorCode.serverError(),
                            message = "HTTP ${response.code}: $bodyString"
                        )

                        else -> failureWithMessage(
                            code = ErrorCode.ioError(),
                            message = "HTTP ${response.code}: $bodyString"
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that coroutine cancellation still propagates instead
                // of becoming a Failure.
                throw e
            } catch (e: InterruptedIOException) {
                // This catch comes before the IOException catch because InterruptedIOException is
                // a subclass of it, so socket timeouts map to timeout and not to ioError.
                failureWithMessage(
                    code = ErrorCode.timeout(),
                    message = e.message,
                    cause = e
                )
            } catch (e: IOException) {
                failureWithMessage(
                    code = ErrorCode.ioError(),
                    message = e.message,
                    cause = e
                )
            } catch (e: Exception) {
                // Any other exception, such as one thrown by ConfigResponseParser.parse, becomes
                // an unknown failure that keeps the exception as its cause.
                failureWithMessage(
                    code = ErrorCode.unknown(),
                    message = e.message,
                    cause = e
                )
            }
        }
    }
}
