// Stand-in for Unity Ads (com.unity3d.ads 4.17.0), an ad service no registry serves.
package com.unity3d.ads;

public final class InitializationConfiguration {
    final String gameId;
    final boolean testMode;

    InitializationConfiguration(String gameId, boolean testMode) {
        this.gameId = gameId;
        this.testMode = testMode;
    }

    public static final class Builder {
        private final String gameId;
        private boolean testMode;

        public Builder(String gameId) {
            this.gameId = gameId;
        }

        public Builder withTestMode(boolean enabled) {
            testMode = enabled;
            return this;
        }

        /**
         * The mediation info is dropped here, so it never reaches initialization, unlike the Unity
         * Ads builder, which keeps it.
         */
        public Builder withMediationInfo(MediationInfo info) {
            return this;
        }

        public InitializationConfiguration build() {
            return new InitializationConfiguration(gameId, testMode);
        }
    }
}
