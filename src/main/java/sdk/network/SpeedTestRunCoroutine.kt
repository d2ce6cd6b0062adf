/*
 * Runs one speed test on the caller's coroutine scope and uses the engine for measurement and
 * storage. The current Job and listener are set on the engine for the length of the run and
 * cleared in finally. The run takes location, privacy config and connectivity snapshots, resolves
 * the download host over DNS-over-HTTPS, then measures latency, download and upload in that order,
 * checking for cancellation between phases. Early failures return a failed result, a change of
 * connection type returns null, a run with no throughput returns without being stored, and every
 * other run is persisted and reported to the listener.
 */
package sdk.network

import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import sdk.data.enums.TestOrigin
import sdk.data.model.ConnectivityInfo
import sdk.data.model.ConnectivityType
import sdk.data.model.test.SpeedTestResult
import sdk.data.model.test.ThroughputStatus
import sdk.network.data.remote.doh.DnsOverHttpClient
import sdk.network.data.remote.model.PrivacyConfig
import sdk.network.data.remote.network.HiveApi
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.speedtest.SpeedTestConfig
import sdk.network.data.remote.speedtest.SpeedTestEngine
import sdk.network.data.remote.speedtest.SpeedTestListener
import sdk.network.data.remote.speedtest.SpeedTestPhase

internal class SpeedTestRunCoroutine(
    private val engine: SpeedTestEngine,
    private val config: SpeedTestConfig,
    private val origin: TestOrigin,
    private val listener: SpeedTestListener?
) {

    suspend fun CoroutineScope.runTest(): SpeedTestResult? {
        // These engine fields are set only for this run. The outer finally resets both to null on
        // every exit, including cancellation and exceptions.
        engine.activeTestJob = coroutineContext[Job]
        engine.currentListener = listener
        try {
            listener?.onPhaseChanged(SpeedTestPhase.IDLE)
            // Exceptions from this step and the other steps before the inner try are not caught
            // here and reach the caller, after the finally runs.
            val location = engine.locationCollector.getLocationSnapshot()

            // A default PrivacyConfig is used when no remote config is loaded.
            val privacyConfig = RemoteConfig.config?.privacyConfig
                ?: PrivacyConfig()

            // A failed connectivity lookup counts as NONE instead of ending the test.
            val preConn = try { engine.collectionManager.getConnectivityInfo() } catch (e: Exception) { ConnectivityInfo(ConnectivityType.NONE) } 


            val preWifi = engine.collectionManager.collectWiFiInfo()
            val preMobile = engine.collectionManager.collectMobileSnapshot()

            // Network details are only looked up when the test starts on Wi-Fi
            val networkInfo = if (preConn.type == ConnectivityType.WIFI) {
                val hiveApi = HiveApi

                // A failed lookup only loses the network details: the error message goes to
                // ignore, which does nothing, and networkInfo becomes null.
                val beforeResult = hiveApi.getNetworkInfo()

                beforeResult.exceptionOrNull()?.let { error ->
                    ignore(error.message)
                }

                // The details are mapped under the privacy config before they can be persisted.
                beforeResult.getOrNull()?.let { beforeInfo ->
                    NetworkInfoMapper.map(beforeInfo, privacyConfig)
                }
            } else {
                null
            }

            return try {
                // A malformed URL here is caught by the generic Exception handler below and yields
                // the failure result with -1 ping and jitter.
                val downloadDomain = URL(config.downloadUrl).host
                val uploadDomain = URL(config.uploadUrl).host
                // Only the download host is resolved; the upload host is not checked.
                val domainToTest = downloadDomain

                val dohClient = DnsOverHttpClient()
                val dnsResult = withContext(Dispatchers.IO) {
                    dohClient.resolve(dohHost = domainToTest)
                }


                // A DNS failure returns zeroed figures with DNS_FAILED. It is not persisted and
                // onTestFinished is not called.
                if (!dnsResult.success) {
                    listener?.onPhaseChanged(SpeedTestPhase.ERROR)
                    return SpeedTestResult(
                        pingMs = 0L,
                        jitterMs = 0L,
                        downloadBps = 0L,
                        uploadBps = 0L,
                        overallSuccess = false,
                        throughputStatus = ThroughputStatus.DNS_FAILED,
                        downloadSamples = emptyList(),
                        uploadSamples = emptyList()
                    )
                }

                ensureActive()
                listener?.onPhaseChanged(SpeedTestPhase.LATENCY)
                val (pingMs, jitterMs) = engine.measureLatency(config.latencyHost)
                // A ping of -1 marks a latency failure. The result carries a null throughputStatus
                // and the throughput phases are skipped.
                if (pingMs == -1L) {
                    listener?.onPhaseChanged(SpeedTestPhase.ERROR)
                    return SpeedTestResult(pingMs = -1L, jitterMs = 0L, downloadBps = 0L, uploadBps = 0L, overallSuccess = false, throughputStatus = null, downloadSamples = emptyList(), uploadSamples = emptyList())
                }

                ensureActive()
                listener?.onPhaseChanged(SpeedTestPhase.DOWNLOAD)
                val (downloadBps, downloadSamples) = engine.runThroughputPhase(true, config.downloadUrl, downloadDomain, config, listener)

                ensureActive()
                listener?.onPhaseChanged(SpeedTestPhase.UPLOAD)
                val (uploadBps, uploadSamples) = engine.runThroughputPhase(false, config.uploadUrl, uploadDomain, config, listener)

                // These post-test snapshots are compared with the pre-test ones and stored with
                // them.
                val postConn = try { engine.collectionManager.getConnectivityInfo() } catch (e: Exception) { ConnectivityInfo(ConnectivityType.NONE) }
                val postWifi = engine.collectionManager.collectWiFiInfo()
                val postMobile = engine.collectionManager.collectMobileSnapshot()

                val standbyBucket = StandbyBucketHelper.currentBucket()


                // For example, download 5000000 and upload 0 give DOWNLOAD_ONLY, while 0 and 0
                // give FAILED. overallSuccess stays true in every case.
                val throughputStatus = when { 
                    (downloadBps > 0 && uploadBps > 0) -> ThroughputStatus.BOTH_SUCCESS 
                    (downloadBps > 0) -> ThroughputStatus.DOWNLOAD_ONLY
                    (uploadBps > 0) -> ThroughputStatus.UPLOAD_ONLY
                    else -> ThroughputStatus.FAILED
                }

                val result = SpeedTestResult(
                    pingMs = pingMs,
                    jitterMs = jitterMs,
                    downloadBps = downloadBps,
                    uploadBps = uploadBps,
                    overallSuccess = true,
                    throughputStatus = throughputStatus,
                    downloadSamples = downloadSamples,
                    uploadSamples = uploadSamples,
                    dnsResult = dnsResult
                )

                // The connection type changed during the test, so the result is discarded
                if (preConn.type != postConn.type) return null

                // A FAILED result goes back to the caller without being persisted and without the
                // COMPLETED phase or onTestFinished.
                if (result.throughputStatus == ThroughputStatus.FAILED) {
                    return result
                }

                // A result is stored only when the connection type did not change and at least one
                // direction measured more than zero.
                engine.persistResult(
                    result = result, networkInfo = networkInfo, preType = preConn.type, postType = postConn.type,
                    preWifi = preWifi, postWifi = postWifi, preMobile = preMobile, postMobile = postMobile,
                    origin = origin, standbyBucket = standbyBucket, location = location
                )

                listener?.onPhaseChanged(SpeedTestPhase.COMPLETED)
                listener?.onTestFinished(result)
                result
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other failure inside the test gives -1 ping and jitter. No ERROR phase is
                // sent to the listener.
                SpeedTestResult(pingMs = -1L, jitterMs = -1L, downloadBps = 0L, uploadBps = 0L, overallSuccess = false, throughputStatus = null, downloadSamples = emptyList(), uploadSamples = emptyList())
            }
        } finally {
            engine.activeTestJob = null
            engine.currentListener = null
        }
    }

    companion object {
        /**
         * A no-op that receives error messages which are dropped on purpose.
         */
        private fun ignore(message: String?) {
        }
    }
}
