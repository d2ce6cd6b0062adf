/*
 * Sends one tracking event as a GET request to baseEndpointUrl plus a path segment, with the
 * encoded data, campaign id and event name as query parameters. The request runs in the IO context
 * through executeWithRetry with an exponential policy. The final HTTP status or thrown exception
 * is mapped to a Result error code, which EventTracker uses to decide whether to keep the event.
 */
package io.cloudx.sdk.internal.tracker

import android.content.Context
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.success
import io.cloudx.sdk.internal.util.toFailure
import java.io.IOException
import java.io.InterruptedIOException
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import io.cloudx.sdk.internal.util.withIoContext
import io.cloudx.sdk.internal.httpclient.executeWithRetry

/**
 * API client for event tracking endpoint.
 * Sends requests with retry and returns a Result.
 */
internal class EventTrackerApi(
    context: Context,
    private val baseEndpointUrl: String,
    private val httpClient: OkHttpClient = HttpClientFactory.INSTANCE.getDefaultClient(context),
) {

    /**
     * Sends encoded and encrypted event data with retry.
     * @return a success for 200/204, a failure otherwise
     */
    suspend fun send(
        pathSegment: String,
        encodedData: String,
        campaignId: String,
        eventName: String,
    ): Result<Unit> {
        // toHttpUrl throws IllegalArgumentException when the combined string is not a valid http
        // or https URL. This happens outside the try block, so the exception reaches the caller
        // instead of becoming a failure.
        val url = "$baseEndpointUrl/$pathSegment".toHttpUrl().newBuilder().apply {
            // addQueryParameter percent-encodes each value.
            addQueryParameter("impression", encodedData)
            addQueryParameter("campaignId", campaignId)
            addQueryParameter("eventName", eventName)
        }.build()

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        // A new policy is created for every call, allowing up to three retries.
        val retryPolicy = RetryPolicy.Exponential(maxRetries = 3)

        return withIoContext {
            try {
                val response = executeWithRetry(httpClient, request, retryPolicy, null)
                response.use {
                    // The body is read before the status is checked so that failure messages can
                    // include it. A null body becomes an empty string.
                    val body = it.body?.string() ?: ""
                    when (it.code) {
                        200 -> success(Unit)
                        204 -> success(Unit)
                        // The 429 branch must come before the 400..499 range because when takes
                        // the first match. It yields tooManyRequests rather than clientError, so
                        // EventTracker keeps the event.
                        429 -> ErrorCode.tooManyRequests().toFailure()
                        in 400..499 -> ErrorCode.clientError().toFailure("HTTP ${it.code}: $body")
                        in 500..599 -> ErrorCode.serverError().toFailure("HTTP ${it.code}: $body")
                        else -> ErrorCode.networkError().toFailure("HTTP ${it.code}: $body")
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation stops the caller instead of being turned
                // into a failure result.
                throw e // propagate
            } catch (e: InterruptedIOException) {
                // InterruptedIOException is a subclass of IOException, so it has to be caught
                // first to be reported as a timeout.
                ErrorCode.timeout().toFailure(e.message, e)
            } catch (e: IOException) {
                ErrorCode.networkError().toFailure(e.message, e)
            } catch (e: Exception) {
                // Any other exception becomes unexpectedError, which EventTracker treats as
                // retryable.
                ErrorCode.unexpectedError().toFailure(e.message, e)
            }
        }
    }

    private fun String.urlEncode(): String =
        URLEncoder.encode(this, Charsets.UTF_8.name())
}
