package io.cloudx.sdk.internal.bid

import android.content.Context
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.httpclient.HttpClientFactory
import io.cloudx.sdk.internal.httpclient.HttpTag
import io.cloudx.sdk.internal.httpclient.jsonMediaType
import io.cloudx.sdk.internal.httpclient.responseParser
import io.cloudx.sdk.internal.httpclient.RetryPolicy
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.util.withIoContext
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failureWithMessage
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.addBearerAuth

/**
 * Prefers a bid from tokenProvider over the HTTP endpoint. Every outcome comes back as a Result;
 * only cancellation is thrown.
 */
internal class BidRequester(
	context: Context,
	private val endpointUrl: String,
	private val timeoutMillis: Long,
	private val maxRetries: Int,
	private val trackingFieldResolver: TrackingFieldResolver,
	private val eventTracker: EventTracker,
	private val telemetry: EventTelemetryTracker,
	private val tokenProvider: BidSource,
	private val httpClient: OkHttpClient = HttpClientFactory.INSTANCE.getDefaultClient(context),
) {

	suspend fun requestBid(requestKey: String, bodyJson: JSONObject): Result<BidResponse> {

		// Check for a cached bid first
		val fetchedBid = tokenProvider.fetchBid()
		// Only a null result falls through to the live request. A provider Failure ends the call
		// without trying the endpoint.
		when (fetchedBid) {
			is Result.Success -> {
				// Parse the cached bid response through the same pipeline as live HTTP responses
				return parseBidResponse(fetchedBid.value)
			}

			is Result.Failure -> {
				// Retrieving the cached bid failed - report the failure
				return fetchedBid
			}

			null -> {
				// No cached bid available - proceed with live request
			}
		}

		// Live HTTP bid request
		val httpRequest = Request.Builder().url(endpointUrl).addBearerAuth(requestKey)
			.tag(HttpTag::class.java, HttpTag.BID)
			.post(bodyJson.toString().toRequestBody(jsonMediaType))
			.build()

		val retryPolicy = RetryPolicy.Constant(maxRetries)

		return withIoContext request@{
			// Catch order matters: cancellation is rethrown before the generic handler, and
			// InterruptedIOException must precede IOException because it is a subclass.
			try {
				val response =
					executeWithRetry(
						client = httpClient,
						request = httpRequest,
						retryPolicy = retryPolicy,
						timeoutMs = timeoutMillis
					)

				// The body is read once, before branching, so error messages can include it. use
				// closes the response on every return path.
				response.use { resp ->
					val responseBody = resp.body?.string().orEmpty()

					when (resp.code) {
						// A 204 bypasses parseBidResponse, so tracking fields are not updated for
						// it.
						HttpURLConnection.HTTP_NO_CONTENT -> {
							return@request responseParser(resp, responseBody)
						}

						HttpURLConnection.HTTP_OK -> {
							// Parse response body into BidResponse
							return@request parseBidResponse(responseBody)
						}

						// Must stay ahead of the 400..499 range, or 429 would be reported as a
						// client error.
						429 -> {
							// 429
							return@request failureWithMessage(ErrorCode.tooManyRequests())
						}

						in HttpURLConnection.HTTP_BAD_REQUEST..499 -> { // 400..499
							return@request failureWithMessage(ErrorCode.clientError(), "HTTP ${resp.code}: $responseBody")
						}

						in HttpURLConnection.HTTP_INTERNAL_ERROR..599 -> { // 500..599
							return@request failureWithMessage(ErrorCode.serverError(), "HTTP ${resp.code}: $responseBody")
						}

						else -> {
							// Reached for codes other than 200 and 204 that fall outside 400..599,
							// such as 3xx.
							return@request failureWithMessage(ErrorCode.networkError(), "HTTP ${resp.code}: $responseBody")
						}
					}
				}
			} catch (e: CancellationException) {
				// NEVER swallow Job cancellation.
				throw e
			} catch (e: InterruptedIOException) {
				// timeouts
				return@request failureWithMessage(ErrorCode.timeout(), e.message, e)
			} catch (e: IOException) {
				// network issues (UnknownHostException is a subclass of IOException)
				return@request failureWithMessage(ErrorCode.networkError(), e.message, e)
			} catch (e: Exception) {
				// anything else
				return@request failureWithMessage(ErrorCode.unexpectedError(), e.message, e)
			}
		}
	}

	// Parses and propagates bid response data to TrackingFieldResolver
	// Used by both live requests and cached bids to ensure consistent behavior
	private fun parseBidResponse(rawJson: String): Result<BidResponse> {
		val result = BidResponseParser.parse(
			rawJson,
			eventTracker,
			telemetry,
		)

		// Set response data in trackingFieldResolver if parsing succeeded
		if (result is Result.Success) {
			val response = result.value
			// Runs only on success, so a failed parse leaves the resolver untouched. Cached and
			// live bids both pass through here.
			trackingFieldResolver.setResponseData(
				response.auctionId,
				JSONObject(rawJson),
			)
		}

		return result
	}
}
