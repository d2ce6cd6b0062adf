/*
 * Checks the crowd measurement database directly. It covers which samples insertMeasurement
 * refuses, how stats records are loaded and deleted relative to a TrueTime, and that a stored
 * measurement that cannot be decrypted is removed during upload instead of reaching the backend.
 */
package sdk.network

import android.content.ContentValues
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.data.enums.MeasurementType
import sdk.data.enums.TestOrigin
import sdk.data.enums.Trusted
import sdk.data.enums.mobile.NetworkType
import sdk.data.model.ConnectivityType
import sdk.data.model.stats.TestExecutionRecord
import sdk.data.model.time.TrueTime
import sdk.data.model.voice.CallState
import sdk.data.model.voice.VoiceCallSample
import sdk.network.data.remote.network.HiveApi
import sdk.network.data.remote.network.HiveApiClient
import sdk.network.standin.HiveBackendServer

@RunWith(RobolectricTestRunner::class)
class CrowdDatabaseHelperTest {
    private lateinit var db: CrowdDatabaseHelper

    @Before
    fun setUp() {
        // The helper is a singleton; clearing instance makes getInstance build a fresh helper for
        // each test.
        CrowdDatabaseHelper.instance = null
        db = CrowdDatabaseHelper.Companion.getInstance(RuntimeEnvironment.getApplication())
    }

    private fun at(millis: Long) = TrueTime(millis, Trusted.TRUSTED, 0)

    private fun record(millis: Long) = TestExecutionRecord(millis, TestOrigin.BACKGROUND, ConnectivityType.WIFI, null)

    @Test
    fun samplesUpToTheCutoffAreRefusedAndStatsAreCutAtTheUtcDay() {
        val cutoff = 1_767_225_600_000L
        val call = { millis: Long -> VoiceCallSample(at(millis), CallState.CALL_STATE_IDLE, NetworkType.UNKNOWN, null, null) }
        // A sample timed exactly at the cutoff gets -1, while one millisecond later gets a
        // positive row id, so the cutoff itself is refused.
        assertEquals(-1L, db.insertMeasurement(MeasurementType.VOICE_CALL, call(cutoff)))
        assertTrue(db.insertMeasurement(MeasurementType.VOICE_CALL, call(cutoff + 1)) > 0)

        // 2026-06-10 00:00 UTC; records the evening before and that morning, cutoff at 15:42
        val day = 1_781_049_600_000L
        // The first record is one hour (3,600,000 ms) before the day starts and the second is ten
        // hours (36,000,000 ms) after.
        db.insertStatsRecord(record(day - 3_600_000L))
        db.insertStatsRecord(record(day + 36_000_000L))
        val afternoon = at(day + 56_520_000L)
        // Only the record from the evening before is returned. The cut falls at the start of the
        // UTC day of the given time, so the 10:00 record is left out even though it precedes
        // 15:42.
        assertEquals(listOf(day - 3_600_000L), db.loadStatsBefore(afternoon).map { it.timestampMillis })
        db.deleteStatsBefore(afternoon)
        // Deleting removes only the earlier record. Loading with a time two days later then finds
        // just the 10:00 one.
        assertEquals(listOf(day + 36_000_000L), db.loadStatsBefore(at(day + 2 * 86_400_000L)).map { it.timestampMillis })
    }

    @Test
    fun undecryptableMeasurementsAreDroppedWithoutBeingSent() {
        val backend = HiveBackendServer().apply { start() }
        try {
            HiveApiClient.baseUrl = backend.url
            // The row is written straight through SQLite with a plain text value, so the helper
            // cannot decrypt it when reading.
            db.writableDatabase.insert("measurement", null, ContentValues().apply {
                put("timestamp", System.currentTimeMillis())
                put("measurement_type", MeasurementType.SPEED_TEST.name)
                put("measurement_value", "not a cipher text")
            })

            // uploadPending reports zero uploaded, the unreadable row is deleted, and the backend
            // receives nothing.
            assertEquals(0, MeasurementUploader(db, HiveApi).uploadPending())
            assertTrue(db.loadMeasurements().isEmpty())
            assertTrue(backend.measurements.isEmpty())
        } finally {
            backend.stop()
        }
    }
}
