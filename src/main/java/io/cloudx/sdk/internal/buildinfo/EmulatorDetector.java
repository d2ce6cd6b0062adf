package io.cloudx.sdk.internal.buildinfo;

import android.os.Build;

import kotlin.text.I;

/**
 * Heuristic emulator detection based on the device's Build fields.
 */
public final class EmulatorDetector {
    public static final EmulatorDetector instance = new EmulatorDetector();

    /**
     * This reads the live Build fields. Passing values to matchesEmulatorSignature directly allows
     * checking any combination.
     */
    public boolean isEmulator() {
        return matchesEmulatorSignature(Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND, Build.DEVICE, Build.PRODUCT, Build.HARDWARE);
    }

    /**
     * A match in any single field is enough to return true, and the checks stop at the first hit.
     * This is a heuristic, so a real device whose fields match is also reported as an emulator.
     */
    public boolean matchesEmulatorSignature(String fingerprint, String model, String manufacturer, String brand, String device, String product, String hardware) {
        if (I.i0(fingerprint, "generic", true) || I.i0(fingerprint, "unknown", true) || I.i0(model, "google_sdk", true) || I.i0(model, "Emulator", true) || I.i0(model, "Android SDK built for", true) || I.i0(model, "sdk_gphone", true)) {
            return true;
        }
        if (I.i0(manufacturer, "Genymotion", true)) {
            return true;
        }
        // Brand and device must both match here. Either one alone is not enough.
        if (I.i0(brand, "generic", true) && I.i0(device, "generic", true)) {
            return true;
        }
        return I.i0(product, "google_sdk", true) || I.i0(product, "sdk_gphone", true) || I.i0(hardware, "goldfish", true) || I.i0(hardware, "ranchu", true);
    }
}
