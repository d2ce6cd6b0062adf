// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.21.0), an ad service no registry serves.
package com.facebook.ads;

public final class AdSettings {
    public enum TestAdType {
        DEFAULT("");

        private final String adTypeString;

        TestAdType(String adTypeString) {
            this.adTypeString = adTypeString;
        }

        public String getAdTypeString() {
            return adTypeString;
        }
    }

    static boolean testMode;
    static boolean debugBuild;

    private AdSettings() {}

    /**
     * Test mode only stores this flag here, while Meta's SDK then serves test ads.
     */
    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void setDebugBuild(boolean enabled) {
        debugBuild = enabled;
    }

    public static TestAdType getTestAdType() {
        return TestAdType.DEFAULT;
    }
}
