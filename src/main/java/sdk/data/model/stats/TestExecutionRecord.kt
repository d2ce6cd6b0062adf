package sdk.data.model.stats

import sdk.data.enums.TestOrigin
import sdk.data.model.ConnectivityType
import sdk.data.model.test.ThroughputStatus

/**
 * One line of the stats table: when a speed test was stored, who started it, on which network
 * and how it ended.
 */
data class TestExecutionRecord(
    val timestampMillis: Long,
    val origin: TestOrigin,
    val connectivityType: ConnectivityType,
    val throughputStatus: ThroughputStatus?
)
