/*
 * Once the time source reports ready, polls the telephony manager every second and moves
 * VoiceCallCollector through a call's life. Each pass stores the current call state and network
 * type. While a call is not idle, the first pass starts a new call from a cleared state and every
 * pass updates it. When the state goes idle after an off-hook or ringing last state, the sample is
 * saved, running is cleared and the last state and network type are recorded.
 */
package sdk.network

import kotlinx.coroutines.delay
import sdk.data.enums.mobile.NetworkType
import sdk.data.model.voice.CallState

object CallStateMonitor{
    suspend fun monitor() {
        VoiceCallCollector.getTimeSource().waitUntilReady()
        while (true) {
            val telephonyData = VoiceCallCollector.getTelephonyManager()

            VoiceCallCollector.setCallState(CallState.fromInt(telephonyData.callState))
            VoiceCallCollector.setNetworkType(NetworkType.fromInt(VoiceCallCollector.getTelephonyManager().networkType))

            when {
                VoiceCallCollector.getCallState() != CallState.CALL_STATE_IDLE -> {
                    if (!VoiceCallCollector.isRunning()) {
                        VoiceCallCollector.clearState()
                        VoiceCallCollector.startCall()
                    }

                    VoiceCallCollector.setRunning(true)
                    VoiceCallCollector.updateCallState()
                    VoiceCallCollector.getCurrentSnapshot().duration
                }

                VoiceCallCollector.getLastCallState() == CallState.CALL_STATE_OFFHOOK ||
                        VoiceCallCollector.getLastCallState() == CallState.CALL_STATE_RINGING -> {
                    VoiceCallCollector.saveCallSample()
                    VoiceCallCollector.setRunning(false)
                    VoiceCallCollector.setLastCallState(VoiceCallCollector.getCallState())
                    VoiceCallCollector.setLastNetworkType(VoiceCallCollector.getNetworkType())
                    VoiceCallCollector.getCurrentSnapshot().duration
                }
            }
            // The loop has no exit, so it ends only when the coroutine is cancelled at this delay.
            delay(1000)
        }
    }
}
