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

    @Test
    fun callIsStoredOnceWhenItEnds() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        CrowdDatabaseHelper.instance = null
        VoiceCallCollector.context = null
        ComponentFactory.createCollectionManager(context)
        ComponentFactory.getNetworkStateHolder(context).sync()
        val telephony = shadowOf(context.getSystemService(TelephonyManager::class.java))

        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        val monitor = launch(Dispatchers.IO) { CallStateMonitor.monitor() }
        delay(1_500)
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        // two idle polls: the call is saved by the first only
        delay(2_500)
        monitor.cancel()

        val stored = CrowdDatabaseHelper.instance!!.loadMeasurements().single()
        assertEquals(MeasurementType.VOICE_CALL, stored.type)
        assertTrue(stored.value.contains("\"callState\":\"CALL_STATE_OFFHOOK\""))
    }
}
