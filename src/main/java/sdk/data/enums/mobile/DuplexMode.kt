/*
 * Maps the serving cell's ServiceState duplex constant to FDD or TDD; any other value, including
 * the unknown constant, gives UNKNOWN.
 */
package sdk.data.enums.mobile

import android.telephony.ServiceState

/**
 * Radio duplex mode of the serving cell.
 */
enum class DuplexMode(val label: String) {
    FDD("FDD"),
    TDD("TDD"),
    UNKNOWN("Unknown");

    companion object {
        fun fromInt(value: Int): DuplexMode = when (value) {
            ServiceState.DUPLEX_MODE_FDD -> FDD
            ServiceState.DUPLEX_MODE_TDD -> TDD
            else -> UNKNOWN
        }
    }
}
