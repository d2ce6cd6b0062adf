/*
 * Runs speed tests through the background job and through the engine against local servers, with
 * Robolectric's connectivity shadow setting the transport. Setup clears the database, repository,
 * engine and remote config singletons so that each test builds them again from a fresh
 * application, then reports Wi-Fi. The background path schedules the job, runs its work directly,
 * stores the result and uploads it. The foreground path calls the engine with a listener that
 * records each phase and can change the network mid-test. Further tests cover a discarded test, a
 * DNS failure and the monthly mobile quota.
 */
package sdk.network

import android.app.Application
import android.app.job.JobScheduler
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import sdk.data.enums.TestOrigin
import sdk.data.model.test.SpeedTestResult
import sdk.data.model.test.ThroughputStatus
import sdk.data.model.time.TrueTime
import sdk.data.enums.Trusted
import sdk.network.data.jobScheduler.implementation.WorkerService
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.speedtest.SpeedTestConfig
import sdk.network.data.remote.speedtest.SpeedTestEngine
import sdk.network.data.remote.speedtest.SpeedTestListener
import sdk.network.data.remote.speedtest.SpeedTestPhase
import sdk.network.standin.LocalServers

/**
 * Speed tests against the local stand-ins: the background job end to end, a test through the engine
 * with its listener, and the rules that discard or refuse a test.
 */
@RunWith(RobolectricTestRunner::class)
class SpeedTestJobTest {
    private lateinit var context: Application
    private lateinit var servers: LocalServers

    @Before
    fun setUp() {
        CrowdDatabaseHelper.instance = null
        SdkRepository.instance = null
        SpeedTestEngine.instance = null
        // Cleared so that a config left by an earlier test cannot replace the one this test's
        // backend serves.
        RemoteConfig.config = null
        context = RuntimeEnvironment.getApplication()
        servers = LocalServers().start()
        connectVia(NetworkCapabilities.TRANSPORT_WIFI)
    }

    @After
    fun tearDown() = servers.stop()

    private fun connectVia(transport: Int) {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        // Replaces the active network's capabilities with a fresh set holding only the given
        // transport; the switch test relies on the engine seeing this change.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /**
     * 2,000,000 bytes each way keeps foreground tests short. The base URL can be swapped to point
     * at a host that does not resolve.
     */
    private fun smallTest(base: String = servers.speedTest.url) =
        SpeedTestConfig.forServer(base, downloadBytes = 2_000_000).copy(uploadBytes = 2_000_000)

    private class Phases : SpeedTestListener {
        val seen = mutableListOf<SpeedTestPhase>()
        // Runs after each phase is recorded, so a test can act at a chosen point of the run.
        var onPhase: (SpeedTestPhase) -> Unit = {}
        override fun onPhaseChanged(phase: SpeedTestPhase) {
            seen += phase
            onPhase(phase)
        }
        override fun onTestFinished(result: SpeedTestResult) {}
    }

    private fun foregroundTest(config: SpeedTestConfig, listener: Phases): SpeedTestResult? = runBlocking {
        // The network state holder is synced first, so the engine starts from the transport set by
        // connectVia.
        ComponentFactory.getNetworkStateHolder(context).sync()
        ComponentFactory.getSpeedTestEngine(context).runTest(config, TestOrigin.FOREGROUND, listener)
    }

    @Test
    fun backgroundJobMeasuresStoresAndUploads() {
        WorkerService.initialize(context, "api-key")
        WorkerService.schedule(context)
        // schedule registers a JobScheduler job under JOB_ID, but the work itself is run directly
        // below rather than waiting for the scheduler.
        assertNotNull(context.getSystemService(JobScheduler::class.java)!!.getPendingJob(WorkerService.JOB_ID))

        val result = runBlocking { WorkerService.runBackgroundWork(context) }!!

        assertEquals(ThroughputStatus.BOTH_SUCCESS, result.throughputStatus)
        assertTrue(result.pingMs >= 0 && result.downloadBps > 0 && result.uploadBps > 0)
        // The server's host resolves to loopback only.
        assertEquals(listOf("127.0.0.1"), result.dnsResult!!.ips)
        // The background run uploads at least 10,000,000 bytes, five times what smallTest
        // configures.
        assertTrue(servers.speedTest.uploadedBytes.get() >= 10_000_000)
        // the backend got the test, with the network it described and the SNTP-corrected time
        val sent = servers.backend.measurements.single()
        assertEquals("SPEED_TEST", sent.getString("type"))
        val value = sent.getJSONObject("value")
        assertEquals("BACKGROUND", value.getString("origin"))
        assertEquals("Local network", value.getJSONObject("networkInfo").getString("isp"))
        // networkInfo carries the ISP name but no ip field.
        assertFalse(value.getJSONObject("networkInfo").has("ip"))
        assertEquals("TRUSTED", value.getJSONObject("time").getString("trusted"))
        // uploaded rows leave the store; the stats record stays, encrypted
        val db = CrowdDatabaseHelper.instance!!
        // Measurement rows are deleted once uploaded.
        assertTrue(db.loadMeasurements().isEmpty())
        db.readableDatabase.rawQuery("SELECT stats_data FROM stats", null).use {
            assertTrue(it.moveToFirst())
            // The raw column must not contain the origin's text, so the stats row is not stored as
            // plain JSON; loadStatsBefore reads it back decoded.
            assertFalse(it.getString(0).contains("BACKGROUND"))
        }
        // A time one day ahead, so today's record falls before the cut.
        val tomorrow = TrueTime(System.currentTimeMillis() + 86_400_000L, Trusted.TRUSTED, 0)
        assertEquals(TestOrigin.BACKGROUND, db.loadStatsBefore(tomorrow).single().origin)
    }

    @Test
    fun foregroundTestRunsItsPhasesAndIsStoredEncrypted() {
        val phases = Phases()
        val result = foregroundTest(smallTest(), phases)!!

        assertEquals(ThroughputStatus.BOTH_SUCCESS, result.throughputStatus)
        // A successful run passes through these phases in exactly this order.
        assertEquals(
            listOf(SpeedTestPhase.IDLE, SpeedTestPhase.LATENCY, SpeedTestPhase.DOWNLOAD, SpeedTestPhase.UPLOAD, SpeedTestPhase.COMPLETED),
            phases.seen
        )
        val db = CrowdDatabaseHelper.instance!!
        db.readableDatabase.rawQuery("SELECT measurement_value FROM measurement", null).use {
            assertTrue(it.moveToFirst())
            // The raw SQLite column hides the field name, while loadMeasurements returns the
            // decrypted JSON with the exact downloadBps value.
            assertFalse(it.getString(0).contains("downloadBps"))
        }
        assertTrue(db.loadMeasurements().single().value.contains("\"downloadBps\":${result.downloadBps}"))
    }

    @Test
    fun testIsDiscardedWhenTheConnectionTypeChanges() {
        val phases = Phases().apply {
            // Switching to cellular as UPLOAD begins makes the engine return null, store nothing
            // and never report COMPLETED.
            onPhase = { if (it == SpeedTestPhase.UPLOAD) connectVia(NetworkCapabilities.TRANSPORT_CELLULAR) }
        }
        assertNull(foregroundTest(smallTest(), phases))
        assertTrue(CrowdDatabaseHelper.instance!!.loadMeasurements().isEmpty())
        assertFalse(SpeedTestPhase.COMPLETED in phases.seen)
    }

    @Test
    fun unresolvedDownloadHostEndsTheTestBeforeLatency() {
        // Reuses the real server's port with a .invalid host, which never resolves, so DNS is the
        // only thing that fails.
        val port = java.net.URL(servers.speedTest.url).port
        val phases = Phases()
        val result = foregroundTest(smallTest("http://speed.invalid:$port"), phases)!!

        assertEquals(ThroughputStatus.DNS_FAILED, result.throughputStatus)
        // The phases stop at ERROR right after IDLE, so latency is never measured, and no
        // measurement is stored.
        assertEquals(listOf(SpeedTestPhase.IDLE, SpeedTestPhase.ERROR), phases.seen)
        assertTrue(CrowdDatabaseHelper.instance!!.loadMeasurements().isEmpty())
    }

    @Test
    fun monthlyQuotaStopsBackgroundTestsPastItsShare() {
        connectVia(NetworkCapabilities.TRANSPORT_CELLULAR)
        // the backend's 30 mobile tests a month allow one on the first day
        servers.backend.config = JSONObject().put("coverageConfig", JSONObject().put("monthlyMobileSpeedTests", 30))

        // The first run returns a result. The second returns null without uploading anything, as
        // the unchanged byte count shows.
        assertNotNull(runBlocking { WorkerService.runBackgroundWork(context) })
        val uploaded = servers.speedTest.uploadedBytes.get()
        assertNull(runBlocking { WorkerService.runBackgroundWork(context) })

        assertEquals(uploaded, servers.speedTest.uploadedBytes.get())
        // The preference store counts one mobile test, and the backend received one measurement.
        assertEquals(1, ComponentFactory.createPreferenceStore(context).mobileSpeedTestCount)
        assertEquals(1, servers.backend.measurements.size)
    }
}
