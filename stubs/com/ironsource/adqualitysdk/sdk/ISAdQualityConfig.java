// Stand-in for the IronSource Ad Quality SDK (com.ironsource.adqualitysdk), an outside ad service no registry serves.
package com.ironsource.adqualitysdk.sdk;

public final class ISAdQualityConfig {
    final boolean testMode;
    final ISAdQualityLogLevel logLevel;

    ISAdQualityConfig(boolean testMode, ISAdQualityLogLevel logLevel) {
        this.testMode = testMode;
        this.logLevel = logLevel;
    }

    public static final class Builder {
        private boolean testMode;
        private ISAdQualityLogLevel logLevel = ISAdQualityLogLevel.NONE;

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder setLogLevel(ISAdQualityLogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(testMode, logLevel);
        }
    }
}
