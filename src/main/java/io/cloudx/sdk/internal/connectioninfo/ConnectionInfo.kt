/*
 * Describes the device's current connection by a single kind. The companion maps a
 * TelephonyManager radio type constant to a mobile generation, and anything it does not list
 * becomes MobileUnknown.
 */
package io.cloudx.sdk.internal.connectioninfo

import android.telephony.TelephonyManager

/** The device's current connection. */
data class ConnectionInfo(val networkType: NetworkType2)

/** Connection kinds; ConnectionTypeMapper gives each its index for bid requests. */
enum class NetworkType2 {
    Unknown,
    Ethernet,
    WIFI,
    MobileUnknown,
    Mobile2g,
    Mobile3g,
    Mobile4g,
    Mobile5g;

    companion object {
        /** Maps a TelephonyManager NETWORK_TYPE_* value to its generation. */
        fun fromMobileNetworkType(type: Int): NetworkType2 = when (type) {
            // GPRS, EDGE, CDMA, 1xRTT, iDEN and GSM are grouped as 2G.
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> Mobile2g
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> Mobile3g
            // IWLAN is grouped with LTE as 4G.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> Mobile4g
            // Any other value, including NETWORK_TYPE_UNKNOWN (0), falls through to MobileUnknown.
            TelephonyManager.NETWORK_TYPE_NR -> Mobile5g
            else -> MobileUnknown
        }
    }
}
