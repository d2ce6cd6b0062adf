/*
 * Returns code 5 for a tablet and 4 otherwise.
 */
package io.cloudx.sdk.internal.deviceinfo;

public abstract class DeviceTypeResolver {
    public static final int resolveDeviceType(DeviceInfo deviceInfo) {
        return deviceInfo.isTablet() ? 5 : 4;
    }
}
