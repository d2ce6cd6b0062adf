package sdk.data.model.test

/**
 * Which throughput phases of a speed test measured a rate above zero.
 */
enum class ThroughputStatus {
    BOTH_SUCCESS,
    DOWNLOAD_ONLY,
    UPLOAD_ONLY,
    FAILED,
    DNS_FAILED
}
