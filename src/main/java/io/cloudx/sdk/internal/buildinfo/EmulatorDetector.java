/*
 * Guesses whether the app runs in an emulator by matching known prefixes against Build fields.
 * isEmulator feeds the live values into matchesEmulatorSignature. That method can also be called
 * with any strings. Every comparison ignores case, and any one match is enough, except for brand
 * and device, which must both match.
 */
package io.cloudx.sdk.internal.buildinfo;

import android.os.Build;

import kotlin.text.StringsKt;

/**
 * Heuristic emulator detection based on the device's Build fields.
 */
public final class EmulatorDetector {
    public static final EmulatorDetector instance = new EmulatorDetector();

    public boolean isEmulator() {
        // Passes the live Build values in a fixed order that must match the parameter order of
        // matchesEmulatorSignature.
        return matchesEmulatorSignature(Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND, Build.DEVICE, Build.PRODUCT, Build.HARDWARE);
    }

    public boolean matchesEmulatorSignature(String fingerprint, String model, String manufacturer, String brand, String device, String product, String hardware) {
        // Checks use the ignore-case prefix match, so a fingerprint "Generic/x" or a model
        // "emulator-5554" returns true.
        if (StringsKt.startsWith(fingerprint, "generic", true) || StringsKt.startsWith(fingerprint, "unknown", true) || StringsKt.startsWith(model, "google_sdk", true) || StringsKt.startsWith(model, "Emulator", true) || StringsKt.startsWith(model, "Android SDK built for", true) || StringsKt.startsWith(model, "sdk_gphone", true)) {
            return true;
        }
        if (StringsKt.startsWith(manufacturer, "Genymotion", true)) {
            return true;
        }
        // Both fields must start with "generic"; a generic brand alone does not flag the device.
        if (StringsKt.startsWith(brand, "generic", true) && StringsKt.startsWith(device, "generic", true)) {
            return true;
        }
        // Checked last, so a product of "sdk_gphone_x86" or a hardware value of "ranchu" still
        // flags a device that passed the earlier checks.
        return StringsKt.startsWith(product, "google_sdk", true) || StringsKt.startsWith(product, "sdk_gphone", true) || StringsKt.startsWith(hardware, "goldfish", true) || StringsKt.startsWith(hardware, "ranchu", true);
    }
}
