/*
 * Device facts read from android.os.Build or delegated to SystemInfo; the telephony-backed values
 * are null when no telephony manager is available.
 */
package io.bidmachine.util;

import android.content.Context;
import android.os.Build;

public final class DeviceInfo {

    public static final DeviceInfo instance = new DeviceInfo();

    public static final String getOperatorCode(Context context) {
        return SystemInfo.getNetworkOperatorCode(context);
    }

    public static final String getOperatorName(Context context) {
        return SystemInfo.getNetworkOperatorName(context);
    }

    public static final String getModel() {
        return Build.MODEL;
    }

    public static final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static final float getScreenDensity(Context context) {
        return SystemInfo.getDensity(context);
    }

    public static final String getSimCountryCode(Context context) {
        return SystemInfo.getSimCountryIso(context);
    }

    public static final String getSimOperatorName(Context context) {
        return SystemInfo.getSimOperatorName(context);
    }

    /**
     * Compares the configuration's smallest width in dp with 600, whatever the orientation: a 411
     * dp phone is not a tablet, and a 600 dp screen is.
     */
    public static final boolean isTablet(Context context) {
        final int smallestScreenWidthDp = SystemInfo.getConfiguration(context).smallestScreenWidthDp;
        return smallestScreenWidthDp >= SMALLEST_TABLET_WIDTH;
    }

    /**
     * Returns null rather than false when no telephony manager is available.
     */
    public static final Boolean isNetworkRoaming(Context context) {
        return SystemInfo.isNetworkRoaming(context);
    }

    public static final String getBuildId() {
        return Build.ID;
    }

    public static final String getManufacturer() {
        return Build.MANUFACTURER;
    }

    private static final int SMALLEST_TABLET_WIDTH = 600;

}
