package io.cloudx.adapter.meta;

import com.facebook.ads.AdSettings;

/**
 * Test mode and version settings for the Meta Audience Network adapter.
 */
public abstract class MetaAdSettings {

    /**
     * Test mode flag kept by the adapter; set through {@link #setTestModeEnabled(boolean)}.
     */
    public static boolean testModeEnabled = false;


    /**
     * Only pushes the flag to the Meta SDK; testModeEnabled is not changed here and is written
     * only by setTestModeEnabled.
     */
    public static final void setTestMode(boolean testMode) {
        applyTestAndDebugMode(testMode);
    }

    public static final String getVersion() {
        return getVersionInfo();
    }

    public static final boolean isTestModeEnabled() {
        return testModeEnabled;
    }

    public static final void setTestModeEnabled(boolean value) {
        MetaAdSettings.testModeEnabled = value;
    }

    /**
     * Turns Meta test mode and debug build on or off together.
     */
    public static final void applyTestAndDebugMode(boolean enabled) {
        // Both SDK settings always receive the same value, so test mode and debug build cannot get
        // out of step through this method.
        AdSettings.setTestMode(enabled);
        AdSettings.setDebugBuild(enabled);
    }

    /**
     * Returns the adapter version information.
     * Format: "ADKIT_[SDK_VERSION]:[META_VERSION]"
     */
    public static final String getVersionInfo() {
        // With these values the result is "ADKIT_3.2.0:6.21.0".
        final String SDK_VERSION = "3.2.0";
        // Meta SDK version
        final String META_SDK_VERSION = "6.21.0";
        return "ADKIT_" + SDK_VERSION + ":" + META_SDK_VERSION;
    }

}
