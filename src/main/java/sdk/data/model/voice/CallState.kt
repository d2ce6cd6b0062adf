/*
 * Maps Android telephony call-state integers onto an enum, with a fallback entry for values
 * outside the three known constants.
 */
package sdk.data.model.voice

import android.telephony.TelephonyManager

/**
 * The constructor value is not kept as a property, so an entry's integer cannot be read back from
 * it.
 */
enum class CallState(value: Int) {
    CALL_STATE_IDLE(TelephonyManager.CALL_STATE_IDLE), // 0
    CALL_STATE_RINGING(TelephonyManager.CALL_STATE_RINGING), // 1
    CALL_STATE_OFFHOOK(TelephonyManager.CALL_STATE_OFFHOOK), // 2
    CALL_STATE_UNKNOWN(-1);

    companion object {
        /**
         * Any unmatched input, such as 5, returns CALL_STATE_UNKNOWN rather than throwing.
         */
        fun fromInt(value: Int): CallState {
            return when (value) {
                TelephonyManager.CALL_STATE_IDLE -> CALL_STATE_IDLE
                TelephonyManager.CALL_STATE_RINGING -> CALL_STATE_RINGING
                TelephonyManager.CALL_STATE_OFFHOOK -> CALL_STATE_OFFHOOK
                else -> CALL_STATE_UNKNOWN
            }
        }
    }
}
