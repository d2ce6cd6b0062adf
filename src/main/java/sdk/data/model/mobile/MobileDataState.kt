/*
 * Maps integer bearer-state codes onto enum entries, falling back to UNKNOWN for unmatched codes.
 */
package sdk.data.model.mobile

/**
 * State of the mobile data bearer connection.
 */
enum class MobileDataState(val code: Int) {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    SUSPENDED(3),
    DISCONNECTING(4),
    DATA_HANDOVER_IN_PROGRESS(5),
    UNKNOWN(-1);

    companion object {
        /**
         * Searches the entries in turn, so 7 and -1 both yield UNKNOWN.
         */
        fun fromInt(value: Int): MobileDataState = entries.find { it.code == value } ?: UNKNOWN
    }
}
