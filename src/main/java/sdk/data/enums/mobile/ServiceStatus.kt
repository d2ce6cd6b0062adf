/*
 * Maps ServiceState registration codes to typed values with display labels.
 */
package sdk.data.enums.mobile

import android.telephony.ServiceState

/**
 * Registration state of a subscription, keyed by the ServiceState.STATE_* codes.
 */
enum class ServiceStatus(val code: Int, val label: String) {
    IN_SERVICE(ServiceState.STATE_IN_SERVICE, "In service"),
    OUT_OF_SERVICE(ServiceState.STATE_OUT_OF_SERVICE, "Out of service"),
    EMERGENCY_ONLY(ServiceState.STATE_EMERGENCY_ONLY, "Emergency only"),
    POWER_OFF(ServiceState.STATE_POWER_OFF, "Radio off"),
    UNKNOWN(-1, "Unknown");

    companion object {
        /**
         * Null, or any code not listed here, matches no entry and yields UNKNOWN; -1 matches
         * UNKNOWN directly.
         */
        fun fromInt(value: Int?): ServiceStatus = entries.find { it.code == value } ?: UNKNOWN
    }
}
