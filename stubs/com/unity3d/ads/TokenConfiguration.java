// Stand-in for Unity Ads (com.unity3d.ads 4.17.0), an ad service no registry serves.
package com.unity3d.ads;

public final class TokenConfiguration {
    final AdFormat adFormat;

    TokenConfiguration(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public static final class Builder {
        private final AdFormat adFormat;

        public Builder(AdFormat adFormat) {
            this.adFormat = adFormat;
        }

        /**
         * The argument is ignored here; Unity Ads keeps mediation info for the token request.
         */
        public Builder withMediationInfo(MediationInfo info) {
            return this;
        }

        public TokenConfiguration build() {
            return new TokenConfiguration(adFormat);
        }
    }
}
