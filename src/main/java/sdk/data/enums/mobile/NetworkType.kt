/*
 * Pairs each TelephonyManager network type code with a display label, so that a raw code read from
 * the platform becomes a typed value with readable text.
 */
package sdk.data.enums.mobile

import android.telephony.TelephonyManager

/**
 * Radio access technology, keyed by the TelephonyManager.NETWORK_TYPE_* codes.
 */
enum class NetworkType(val code: Int, val label: String) {
    GPRS(TelephonyManager.NETWORK_TYPE_GPRS, "GPRS"),
    EDGE(TelephonyManager.NETWORK_TYPE_EDGE, "EDGE"),
    UMTS(TelephonyManager.NETWORK_TYPE_UMTS, "UMTS"),
    CDMA(TelephonyManager.NETWORK_TYPE_CDMA, "CDMA"),
    EVDO_0(TelephonyManager.NETWORK_TYPE_EVDO_0, "EVDO rev. 0"),
    EVDO_A(TelephonyManager.NETWORK_TYPE_EVDO_A, "EVDO rev. A"),
    RTT_1X(TelephonyManager.NETWORK_TYPE_1xRTT, "1xRTT"),
    HSDPA(TelephonyManager.NETWORK_TYPE_HSDPA, "HSDPA"),
    HSUPA(TelephonyManager.NETWORK_TYPE_HSUPA, "HSUPA"),
    HSPA(TelephonyManager.NETWORK_TYPE_HSPA, "HSPA"),
    IDEN(TelephonyManager.NETWORK_TYPE_IDEN, "iDEN"),
    EVDO_B(TelephonyManager.NETWORK_TYPE_EVDO_B, "EVDO rev. B"),
    LTE(TelephonyManager.NETWORK_TYPE_LTE, "LTE"),
    EHRPD(TelephonyManager.NETWORK_TYPE_EHRPD, "eHRPD"),
    HSPAP(TelephonyManager.NETWORK_TYPE_HSPAP, "HSPA+"),
    GSM(TelephonyManager.NETWORK_TYPE_GSM, "GSM"),
    TD_SCDMA(TelephonyManager.NETWORK_TYPE_TD_SCDMA, "TD-SCDMA"),
    IWLAN(TelephonyManager.NETWORK_TYPE_IWLAN, "IWLAN"),
    NR(TelephonyManager.NETWORK_TYPE_NR, "NR"),
    /**
     * UNKNOWN carries the platform's own unknown code, so fromInt returns it through a direct
     * match as well as through the fallback.
     */
    UNKNOWN(TelephonyManager.NETWORK_TYPE_UNKNOWN, "Unknown");

    companion object {
        /**
         * A linear search of entries by code, where the first match wins; any code not listed here
         * falls back to UNKNOWN instead of throwing.
         */
        fun fromInt(value: Int): NetworkType = entries.find { it.code == value } ?: UNKNOWN
    }
}
