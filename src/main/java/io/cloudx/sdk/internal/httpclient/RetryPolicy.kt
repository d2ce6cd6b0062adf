package io.cloudx.sdk.internal.httpclient

/**
 * Defines the retry behavior for HTTP requests.
 */
sealed class RetryPolicy {

    /**
     * Calculate the total number of attempts including the initial request.
     * @return Total number of attempts (initial + retries)
     */
    abstract fun attempts(): Int

    /**
     * No retries - single attempt only.
     */
    object NoRetryPolicy : RetryPolicy() {
        /**
         * Exactly one attempt, and no delay is ever computed.
         */
        override fun attempts(): Int = 1
    }

    /**
     * fixed delay between retries.
     *
     * @property maxRetries Maximum number of retry attempts after the initial request
     * @property delayMs Base delay between retries in milliseconds
     * @property randomizationMs Maximum random jitter added to delay (default 1000ms)
     */
    data class Constant(
        val maxRetries: Int,
        val delayMs: Long = 1_000L,
        val randomizationMs: Long = 1_000L
    ) : RetryPolicy() {
        init {
            // Rejecting negative values keeps attempts() at least 1.
            require(maxRetries >= 0) { "maxRetries must be >= 0" }
        }

        /**
         * For example, maxRetries = 2 gives 3 attempts in total.
         */
        override fun attempts(): Int = maxRetries + 1
    }

    /**
     * Exponential backoff retry policy.
     * Delay doubles with each retry, capped at maxDelayMs.
     *
     * @property maxRetries Maximum number of retry attempts after the initial request
     * @property baseDelayMs Initial delay duration in milliseconds before first retry
     * @property maxDelayMs Maximum delay cap in milliseconds (prevents unlimited growth)
     */
    data class Exponential(
        val maxRetries: Int,
        val baseDelayMs: Long = 1_000L,
        val maxDelayMs: Long = 30_000L
    ) : RetryPolicy() {
        init {
            require(maxRetries >= 0) { "maxRetries must be >= 0" }
        }

        /**
         * Same count as Constant. Only the delay between attempts differs.
         */
        override fun attempts(): Int = maxRetries + 1
    }
}
