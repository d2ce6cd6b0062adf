/*
 * Turns a TelephonyManager SIM state code into a typed value for one SIM slot.
 */
package sdk.data.model.mobile

import android.telephony.TelephonyManager

/**
 * State of the card in a SIM slot, keyed by the TelephonyManager.SIM_STATE_* codes.
 */
enum class SimState(val code: Int) {
    ABSENT(TelephonyManager.SIM_STATE_ABSENT),
    PIN_REQUIRED(TelephonyManager.SIM_STATE_PIN_REQUIRED),
    PUK_REQUIRED(TelephonyManager.SIM_STATE_PUK_REQUIRED),
    NETWORK_LOCKED(TelephonyManager.SIM_STATE_NETWORK_LOCKED),
    READY(TelephonyManager.SIM_STATE_READY),
    NOT_READY(TelephonyManager.SIM_STATE_NOT_READY),
    PERM_DISABLED(TelephonyManager.SIM_STATE_PERM_DISABLED),
    CARD_IO_ERROR(TelephonyManager.SIM_STATE_CARD_IO_ERROR),
    CARD_RESTRICTED(TelephonyManager.SIM_STATE_CARD_RESTRICTED),
    UNKNOWN(TelephonyManager.SIM_STATE_UNKNOWN);

    companion object {
        /**
         * Searches the entries by code; a value with no entry falls back to UNKNOWN, which also
         * matches the platform's own unknown code directly.
         */
        fun fromInt(value: Int): SimState = entries.find { it.code == value } ?: UNKNOWN
    }
}
