/*
 * Describes the OS and device, and supplies static version checks built only on getSdkInt so
 * implementations can share them.
 */
package io.cloudx.sdk.internal.buildinfo;

public interface BuildInfo {
    int getSdkInt();

    String getOsVersion();

    String getManufacturer();

    String getModel();

    String getHardware();

    boolean isAndroid7OrAbove();

    boolean isAndroid11OrAbove();

    boolean isAndroid13OrAbove();


    public abstract class Defaults {
        public static boolean isAndroid7OrAbove(BuildInfo buildInfo) {
            // API level 24 is Android 7.0, so the check holds for 24 and above.
            return buildInfo.getSdkInt() >= 24;
        }

        public static boolean isAndroid11OrAbove(BuildInfo buildInfo) {
            // API level 30 is Android 11.
            return buildInfo.getSdkInt() >= 30;
        }

        public static boolean isAndroid13OrAbove(BuildInfo buildInfo) {
            // API level 33 is Android 13.
            return buildInfo.getSdkInt() >= 33;
        }
    }
}
