/*
 * Reads device and OS facts from android.os.Build. It returns the raw SDK level, release string,
 * manufacturer, model and hardware. The version checks come from BuildInfo.Defaults, which
 * compares getSdkInt against fixed API levels, so every check follows the single SDK_INT value.
 */
package io.cloudx.sdk.internal.buildinfo;

import android.os.Build;

public final class AndroidBuildInfo implements BuildInfo {
    @Override // io.cloudx.sdk.internal.buildinfo.BuildInfo
    public int getSdkInt() {
        // Gives the numeric API level of the running OS, which the version checks compare against.
        return Build.VERSION.SDK_INT;
    }

    @Override // io.cloudx.sdk.internal.buildinfo.BuildInfo
    public String getOsVersion() {
        // Gives the user-visible release string, which is not a number to compare.
        return Build.VERSION.RELEASE;
    }

    @Override // io.cloudx.sdk.internal.buildinfo.BuildInfo
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override // io.cloudx.sdk.internal.buildinfo.BuildInfo
    public String getModel() {
        return Build.MODEL;
    }

    @Override // io.cloudx.sdk.internal.buildinfo.BuildInfo
    public String getHardware() {
        return Build.HARDWARE;
    }

    @Override // io.cloudx.sdk.internal.buildinfo.BuildInfo
    public boolean isAndroid7OrAbove() {
        // For example, SDK_INT 30 passes the 24 threshold, so this returns true.
        return Defaults.isAndroid7OrAbove(this);
    }

    @Override // io.cloudx.sdk.internal.buildinfo.BuildInfo
    public boolean isAndroid11OrAbove() {
        // SDK_INT 29 is below 30, so this returns false.
        return Defaults.isAndroid11OrAbove(this);
    }

    @Override // io.cloudx.sdk.internal.buildinfo.BuildInfo
    public boolean isAndroid13OrAbove() {
        return Defaults.isAndroid13OrAbove(this);
    }
}
