package sdk.network.data.remote.speedtest

import sdk.data.model.test.SpeedTestResult

/**
 * Follows a running speed test: each phase change, the rate of each throughput sample, and the
 * stored result.
 */
interface SpeedTestListener {
    fun onPhaseChanged(phase: SpeedTestPhase)

    fun onThroughputSample(download: Boolean, bitsPerSecond: Long) {}

    fun onTestFinished(result: SpeedTestResult)
}
