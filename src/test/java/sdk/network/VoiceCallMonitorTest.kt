/*
 * Drives the call-state monitor under Robolectric through a shadowed TelephonyManager and checks
 * that one off-hook-then-idle call leaves exactly one voice-call measurement. The monitor runs on
 * Dispatchers.IO while the test changes the call state and polls shared state with waitFor.
 */
package sdk.network

import android.Manifest
import android.telephony.TelephonyManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.data.enums.MeasurementType

@RunWith(RobolectricTestRunner::class)
class VoiceCallMonitorTest {

    /**
     * Checks the condition before each 100 ms delay, up to 200 times, so it returns at once when
     * the condition already holds and fails after about 20 s.
     */
    private suspend fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            delay(100)
        }
        throw AssertionError("condition not met in 20 s")
    }

    @Test
    fun callIsStoredOnceWhenItEnds() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Clearing these static fields keeps state left by an earlier test in the same process out
        // of this run.
        CrowdDatabaseHelper.instance = null
        VoiceCallCollector.context = null
        ComponentFactory.createCollectionManager(context)
        ComponentFactory.getNetworkStateHolder(context).sync()
        val telephony = shadowOf(context.getSystemService(TelephonyManager::class.java))

        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        val monitor = launch(Dispatchers.IO) { CallStateMonitor.monitor() }
        waitFor { VoiceCallCollector.isRunning() }
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        val db = CrowdDatabaseHelper.instance!!
        waitFor { db.loadMeasurements().isNotEmpty() }
        // a further idle poll saves nothing more
        delay(1_500)
        monitor.cancel()

        // single() throws unless exactly one measurement was stored.
        val stored = db.loadMeasurements().single()
        assertEquals(MeasurementType.VOICE_CALL, stored.type)
        assertTrue(stored.value.contains("\"callState\":\"CALL_STATE_OFFHOOK\""))
    }
}
