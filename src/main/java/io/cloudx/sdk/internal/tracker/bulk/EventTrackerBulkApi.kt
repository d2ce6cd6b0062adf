/*
 * Posts a batch of already encrypted tracking events to one bulk URL as a JSON array and reports
 * the outcome as a Result instead of throwing. send builds the body from each event's toJson and
 * runs the request on the IO dispatcher through executeWithRetry. It then maps the final status
 * code, or the I/O exception, to an ErrorCode failure.
 */
package io.cloudx.sdk.internal.tracker.bulk

import android.content.Context
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.jsonMediaType
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.success
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.withIoContext
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray

/**
 * Sends several tracking events in one POST to the bulk tracking endpoint, as a JSON array.
 */
internal class EventTrackerBulkApi(
    context: Context,
    private val bulkUrl: String,
    private val httpClient: OkHttpClient = HttpClientFactory.INSTANCE.getDefaultClient(context),
) {
    /** An empty list sends nothing. */
    suspend fun send(events: List<EventAM>): Result<Unit> {
        if (events.isEmpty()) return success(Unit)
        val body = JSONArray().apply { events.forEach { put(it.toJson()) } }.toString()
        val request = Request.Builder().url(bulkUrl).post(body.toRequestBody(jsonMediaType)).build()
        return withIoContext {
            try {
                executeWithRetry(httpClient, request, RetryPolicy.Exponential(maxRetries = 3), null).use {
                    when (it.code) {
                        200, 204 -> success(Unit)
                        // 429 has to come before the 400..499 branch: when takes the first branch
                        // that matches, and 429 lies in that range.
                        429 -> ErrorCode.tooManyRequests().toFailure()
                        in 400..499 -> ErrorCode.clientError().toFailure("HTTP ${it.code}")
                        in 500..599 -> ErrorCode.serverError().toFailure("HTTP ${it.code}")
                        else -> ErrorCode.networkError().toFailure("HTTP ${it.code}")
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled caller stays cancelled instead of getting a failure
                // Result; kotlinx's CancellationException is this same class.
                throw e
            } catch (e: InterruptedIOException) {
                // InterruptedIOException is a subclass of IOException, so this catch must come
                // first or timeouts would be reported as network errors.
                ErrorCode.timeout().toFailure(e.message, e)
            } catch (e: IOException) {
                ErrorCode.networkError().toFailure(e.message, e)
            }
        }
    }
}
