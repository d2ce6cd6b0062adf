/*
 * Reads device configuration, display metrics and telephony data from a Context. Telephony getters
 * return null when CommonUtils.getTelephonyManager yields none. Only getNetworkOperatorCode also
 * catches exceptions; the other getters let them propagate.
 */
package io.bidmachine.util;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public abstract class SystemInfo {

    public static final Configuration getConfiguration(Context context) {
        return context.getResources().getConfiguration();
    }

    public static final DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Splits the operator string after its first three characters into "mcc-mnc": "310260" becomes
     * "310-260", and exactly three characters such as "310" give "310-". A null or shorter string
     * returns null, and so does any exception.
     */
    public static final String getNetworkOperatorCode(Context context) {
        try {
            final TelephonyManager telephonyManager = CommonUtils.getTelephonyManager(context);
            final String networkOperator = telephonyManager != null ? telephonyManager.getNetworkOperator() : null;
            if (networkOperator != null && networkOperator.length() >= MOBILE_COUNTRY_CODE_MIN_LENGTH) {
                final String mnc = networkOperator.substring(MOBILE_COUNTRY_CODE_MIN_LENGTH);
                final String mcc = networkOperator.substring(MOBILE_COUNTRY_CODE_START_INDEX,
                        MOBILE_COUNTRY_CODE_MIN_LENGTH);

                return mcc + '-' + mnc;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static final String getNetworkOperatorName(Context context) {
        final TelephonyManager telephonyManager = CommonUtils.getTelephonyManager(context);
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }

    public static final String getSimCountryIso(Context context) {
        final TelephonyManager telephonyManager = CommonUtils.getTelephonyManager(context);
        return telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
    }

    public static final String getSimOperatorName(Context context) {
        final TelephonyManager telephonyManager = CommonUtils.getTelephonyManager(context);
        return telephonyManager != null ? telephonyManager.getSimOperatorName() : null;
    }

    /**
     * Density is the display scale factor: on a screen where one dp spans two pixels, it is 2.0.
     */
    public static final float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    public static final Boolean isNetworkRoaming(Context context) {
        final TelephonyManager telephonyManager = CommonUtils.getTelephonyManager(context);
        return telephonyManager != null ? telephonyManager.isNetworkRoaming() : null;
    }

    private static final int MOBILE_COUNTRY_CODE_MIN_LENGTH = 3;
    private static final int MOBILE_COUNTRY_CODE_START_INDEX = 0;
}
