package sdk.network.data.remote.speedtest

/**
 * The steps of a speed test, in order, with the two ways it ends.
 */
enum class SpeedTestPhase {
    IDLE,
    LATENCY,
    DOWNLOAD,
    UPLOAD,
    COMPLETED,
    ERROR
}
