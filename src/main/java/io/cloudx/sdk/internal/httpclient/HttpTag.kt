package io.cloudx.sdk.internal.httpclient

/**
 * Marks a request with the SDK call it belongs to, so network metrics can name it.
 */
enum class HttpTag {
    CONFIG,
    GEO,
    BID,
}
