/*
 * Shared HTTP helpers: one JSON media type, a parser that turns a response into a failure Result
 * chosen by the X-CloudX-Status header, and a builder extension that adds a bearer Authorization
 * header.
 */
package io.cloudx.sdk.internal.httpclient

import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failureWithMessage
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request

private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

internal val jsonMediaType: MediaType
    get() = JSON_MEDIA_TYPE

/**
 * The lambda ignores responseBody and yields a failure for every input, so it only fits responses
 * already judged unsuccessful.
 */
internal val responseParser: (okhttp3.Response, String) -> Result<Nothing>
    get() = { response, responseBody ->
        mapStatusToResult(response, responseBody)
    }

// Maps the X-CloudX-Status header of a response to a failure result.
internal fun mapStatusToResult(response: okhttp3.Response, responseBody: String): Result<Nothing> {
    // A missing header or any other value falls through to serverError.
    return when (response.header("X-CloudX-Status")) {
        "SDK_DISABLED" -> failureWithMessage(ErrorCode.sdkDisabled())
        "ADS_DISABLED" -> failureWithMessage(ErrorCode.adsDisabled())
        else -> failureWithMessage(ErrorCode.serverError())
    }
}

internal fun Request.Builder.addBearerAuth(token: String): Request.Builder {
    // header() replaces any Authorization value already on the builder rather than adding a second
    // one.
    return header("Authorization", "Bearer $token")
}
