package sdk.network.data.remote.speedtest

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.Random
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import sdk.data.enums.TestOrigin
import sdk.data.model.ConnectivityType
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.network.NetworkInfo
import sdk.data.model.stats.TestExecutionRecord
import sdk.data.model.test.SpeedTestResult
import sdk.data.model.test.SpeedTestSample
import sdk.data.model.wifi.WifiSnapshot
import sdk.data.enums.MeasurementType
import sdk.network.AppInfoHelper
import sdk.network.CrowdDatabaseHelper
import sdk.network.HostResolver
import sdk.network.InstalledAppsHelper
import sdk.network.SdkRepository
import sdk.network.SpeedTestEngineCompanion
import sdk.network.SpeedTestRunCoroutine
import sdk.network.StandbyBucketHelper
import sdk.network.TimeSource
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.network.HiveApi
import sdk.network.repository.collectors.location.LocationCollector

/**
 * Runs speed tests (latency over HTTP, then download and upload throughput) and stores their
 * results. One engine per process, made by ComponentFactory.getSpeedTestEngine.
 */
class SpeedTestEngine(
    val repository: SdkRepository,
    val database: CrowdDatabaseHelper,
    val collectionManager: CollectionManager,
    val api: HiveApi,
    val standbyHelper: StandbyBucketHelper,
    val installedAppsHelper: InstalledAppsHelper,
    val timeSource: TimeSource,
    val appInfoHelper: AppInfoHelper,
    val locationCollector: LocationCollector
) {
    /** The job and listener of the test running now, if any. */
    @Volatile var activeTestJob: Job? = null
    @Volatile var currentListener: SpeedTestListener? = null

    /** Runs one test; null when the connection type changed during it (see SpeedTestRunCoroutine). */
    suspend fun runTest(config: SpeedTestConfig, origin: TestOrigin, listener: SpeedTestListener?): SpeedTestResult? =
        coroutineScope {
            val scope: CoroutineScope = this
            with(SpeedTestRunCoroutine(this@SpeedTestEngine, config, origin, listener)) { scope.runTest() }
        }

    /**
     * A test of the background job: only on a network, and only while the monthly share of that
     * network's type has tests left. Each test started counts against the share.
     */
    suspend fun runBackgroundTest(config: SpeedTestConfig): SpeedTestResult? {
        val type = try { collectionManager.getConnectivityInfo().type } catch (e: Exception) { ConnectivityType.NONE }
        if (type == ConnectivityType.NONE) return null
        val now = timeSource.now().timestamp
        if (!repository.hasBackgroundQuota(type, now)) return null
        repository.countBackgroundTest(type, now)
        return runTest(config, TestOrigin.BACKGROUND, null)
    }

    /**
     * Ping and jitter in ms from [count] requests to host:port/latency: the
     * lowest round trip, and the mean change between consecutive ones. -1 when none answered.
     */
    suspend fun measureLatency(latencyHost: String, count: Int = 5): Pair<Long, Long> = withContext(Dispatchers.IO) {
        val authority = URI("http://$latencyHost")
        val address = HostResolver.resolveHosts(listOf(authority.host)).hosts.first().address
        val port = if (authority.port == -1) 80 else authority.port
        val times = mutableListOf<Long>()
        repeat(count) {
            try {
                val start = System.nanoTime()
                val connection = URL("http", address, port, "/latency").openConnection() as HttpURLConnection
                connection.connectTimeout = 3_000
                connection.readTimeout = 3_000
                connection.useCaches = false
                connection.setRequestProperty("Connection", "close")
                val code = connection.responseCode
                connection.disconnect()
                if (code in 200..299) times += (System.nanoTime() - start) / 1_000_000
            } catch (e: Exception) {
                // a lost request only lowers the count
            }
        }
        if (times.isEmpty()) return@withContext Pair(-1L, 0L)
        val jitter = if (times.size < 2) 0L else times.zipWithNext { a, b -> abs(b - a) }.average().toLong()
        Pair(times.min(), jitter)
    }

    /**
     * One throughput phase against [url] ([domain] is its host): the mean rate in bit/s over the
     * whole phase, and the rate of each sampling interval. A failed transfer gives 0.
     */
    suspend fun runThroughputPhase(
        download: Boolean,
        url: String,
        domain: String,
        config: SpeedTestConfig,
        listener: SpeedTestListener?
    ): Pair<Long, List<Long>> = withContext(Dispatchers.IO) {
        val samples = mutableListOf<Long>()
        var total = 0L
        var uploadCut = false
        var intervalBytes = 0L
        val start = System.nanoTime()
        var intervalStart = start
        fun elapsedMs(from: Long) = (System.nanoTime() - from) / 1_000_000
        fun count(bytes: Int) {
            total += bytes
            intervalBytes += bytes
            val interval = elapsedMs(intervalStart)
            if (interval >= config.sampleIntervalMillis) {
                val bps = intervalBytes * 8_000 / interval
                samples += bps
                listener?.onThroughputSample(download, bps)
                intervalBytes = 0
                intervalStart = System.nanoTime()
            }
        }
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 5_000
            connection.readTimeout = 10_000
            connection.useCaches = false
            try {
                val buffer = ByteArray(64 * 1024)
                if (download) {
                    val input: InputStream = connection.inputStream
                    input.use {
                        while (elapsedMs(start) < config.phaseMillis) {
                            val read = it.read(buffer)
                            if (read < 0) break
                            count(read)
                        }
                    }
                } else {
                    Random().nextBytes(buffer)
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/octet-stream")
                    connection.setFixedLengthStreamingMode(config.uploadBytes)
                    connection.outputStream.use { out ->
                        var left = config.uploadBytes
                        while (left > 0) {
                            if (elapsedMs(start) >= config.phaseMillis) {
                                uploadCut = true
                                break
                            }
                            val chunk = minOf(left, buffer.size)
                            out.write(buffer, 0, chunk)
                            left -= chunk
                            count(chunk)
                        }
                    }
                    if (connection.responseCode !in 200..299) total = 0
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // an upload cut at the phase limit ends its fixed-length body early; its bytes still count
            if (!uploadCut) total = 0
        }
        val elapsed = maxOf(elapsedMs(start), 1)
        Pair(if (total == 0L) 0L else total * 8_000 / elapsed, samples)
    }

    /** Stores the test encrypted in the measurement table and its record in the stats table. */
    fun persistResult(
        result: SpeedTestResult,
        networkInfo: NetworkInfo?,
        preType: ConnectivityType,
        postType: ConnectivityType,
        preWifi: WifiSnapshot?,
        postWifi: WifiSnapshot?,
        preMobile: MobileSnapshot?,
        postMobile: MobileSnapshot?,
        origin: TestOrigin,
        standbyBucket: Int,
        location: LocationSnapshot?
    ): Long {
        val time = timeSource.now()
        val sample = SpeedTestSample(
            time = time, origin = origin, result = result, networkInfo = networkInfo,
            preType = preType, postType = postType, preWifi = preWifi, postWifi = postWifi,
            preMobile = preMobile, postMobile = postMobile, standbyBucket = standbyBucket,
            location = location, appVersion = appInfoHelper.appVersion()
        )
        val id = database.insertMeasurement(MeasurementType.SPEED_TEST, sample)
        database.insertStatsRecord(TestExecutionRecord(time.timestamp, origin, postType, result.throughputStatus))
        return id
    }

    companion object : SpeedTestEngineCompanion() {
        @JvmField @Volatile var instance: SpeedTestEngine? = null
    }
}
