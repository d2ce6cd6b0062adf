package sdk.network

/**
 * One SNTP answer: the clock offset and round-trip delay in milliseconds, the local receive time
 * corrected by the offset, and the server that gave it.
 */
data class NtpResult(
    val offset: Long,
    val delay: Long,
    val adjustedT4: Long,
    val host: String
)
